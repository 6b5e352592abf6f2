package com.syriren.philips.HCWeSet.util;

import com.syriren.philips.HCWeSet.BLE.BLE_util;

/**
 * Small shared helpers.
 */
public class Util
{
	private Util()
	{}

	/**
	 * The bytes as a hex dump, 16 per line (BLE_util.BytetoHexStr over the whole array).
	 */
	public static String byte2HexString(byte[] data)
	{
		return BLE_util.BytetoHexStr(data, 0, data.length);
	}
}
