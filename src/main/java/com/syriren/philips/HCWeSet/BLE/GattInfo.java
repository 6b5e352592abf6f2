package com.syriren.philips.HCWeSet.BLE;

import java.util.UUID;

/**
 * UUIDs of the speaker's set-up GATT service and of its six characteristics. Characteristic 0
 * carries the first chunk of a request and of a reply; the others carry the following chunks.
 */
public class GattInfo
{
	public static final UUID GC4A_BLE_SERVICE_UUID = UUID.fromString("5c3a1e40-7d2b-4f6a-9c1e-0b8d2a6f4e00");
	public static final UUID GC4A_BLE_CHARACTERISTIC_UUID0 = UUID.fromString("5c3a1e40-7d2b-4f6a-9c1e-0b8d2a6f4e01");
	public static final UUID GC4A_BLE_CHARACTERISTIC_UUID1 = UUID.fromString("5c3a1e40-7d2b-4f6a-9c1e-0b8d2a6f4e02");
	public static final UUID GC4A_BLE_CHARACTERISTIC_UUID2 = UUID.fromString("5c3a1e40-7d2b-4f6a-9c1e-0b8d2a6f4e03");
	public static final UUID GC4A_BLE_CHARACTERISTIC_UUID3 = UUID.fromString("5c3a1e40-7d2b-4f6a-9c1e-0b8d2a6f4e04");
	public static final UUID GC4A_BLE_CHARACTERISTIC_UUID4 = UUID.fromString("5c3a1e40-7d2b-4f6a-9c1e-0b8d2a6f4e05");
	public static final UUID GC4A_BLE_CHARACTERISTIC_UUID5 = UUID.fromString("5c3a1e40-7d2b-4f6a-9c1e-0b8d2a6f4e06");

	private GattInfo()
	{}
}
