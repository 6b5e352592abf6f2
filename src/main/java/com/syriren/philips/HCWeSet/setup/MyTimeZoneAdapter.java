/*
 * Lists time zones from two parallel arrays. Each row shows the zone name at an index beside the
 * time text at the same index, both in the light font. The count comes from the zone array only,
 * so UTC_info must be at least as long.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.R;

public class MyTimeZoneAdapter extends BaseAdapter{
    LayoutInflater inflater;
    String[] list;
    String[] UTC_info;
    private Context ctx;

    public MyTimeZoneAdapter(LayoutInflater inflater, String[] list, String[] UTC_list) {
        this.inflater = inflater;
        this.list = list;
        this.UTC_info = UTC_list;
        ctx          = inflater.getContext();

    }

    @Override
    public int getCount() {
        return list.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on every call, replacing any recycled view passed in. The
            // font asset is also loaded on each call.
            convertView = inflater.inflate(R.layout.item_timezone_list, null);
        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(),"fonts/CentraleSans-Light.otf");

        TextView textView = (TextView) convertView.findViewById(R.id.textViewZone);
        textView.setTypeface(typeFace);
        textView.setText(list[position]);
        textView = (TextView) convertView.findViewById(R.id.textViewTime);
        textView.setTypeface(typeFace);
        textView.setText(UTC_info[position]);

        return convertView;
    }
}
