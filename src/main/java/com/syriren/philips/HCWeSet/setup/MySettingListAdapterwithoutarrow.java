/*
 * Shows a settings list without arrows from two parallel string arrays. Each row puts the entry at
 * one index into its name label and the entry at the same index into its status label. The row
 * count comes from the name array alone, so the status array must be at least as long.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.R;

public class MySettingListAdapterwithoutarrow extends BaseAdapter {
    private LayoutInflater inflater;
    private String[] speaker_name;
    private String[] speaker_status;
    private Context ctx;

    public MySettingListAdapterwithoutarrow(LayoutInflater inflater, String[] list, String[] UTC_list) {
        this.inflater = inflater;
        speaker_name = list;
        speaker_status = UTC_list;
        ctx          = inflater.getContext();
    }

    @Override
    public int getCount() {
        return speaker_name.length;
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

        // A new row is inflated on every call, replacing any recycled view passed in.
        View view = inflater.inflate(R.layout.philips_list_item_settings_no_arrow, null);
        TextView textView = (TextView) view.findViewById(R.id.SettingName);
        textView.setText(speaker_name[position]);
        textView = (TextView) view.findViewById(R.id.SettingStatus);
        textView.setText(speaker_status[position]);

        return view;
    }
}
