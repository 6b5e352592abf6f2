package com.syriren.philips.HCWeSet.util;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Lists received packets, one text row each.
 */
public class PacketListAdapter extends ArrayAdapter<Packet>
{
	public PacketListAdapter(Context context)
	{
		super(context, android.R.layout.simple_list_item_1);
	}
}
