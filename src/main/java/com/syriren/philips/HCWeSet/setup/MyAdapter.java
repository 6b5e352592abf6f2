package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.models.wifi_scan_info;

import java.util.List;

/**
 * One text row per scanned Wi-Fi network, showing its SSID. Item and id are the position.
 */
public class MyAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<wifi_scan_info> list;
    private Context ctx;

    /**
     * The list is kept, not copied. Changing it needs notifyDataSetChanged() to show.
     */
    public MyAdapter(LayoutInflater inflater, List<wifi_scan_info> list) {
        this.inflater = inflater;
        this.list = list;
        this.ctx = inflater.getContext();
    }

    @Override
    public int getCount() {
        return list.size();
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
        View view = inflater.inflate(R.layout.philips_list_item_net_type, null);

        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");
        TextView textViewSsid = (TextView) view.findViewById(R.id.textViewNetType);
        textViewSsid.setTypeface(typeFace);
        textViewSsid.setText(list.get(position).SSID);

        return view;
    }
}
