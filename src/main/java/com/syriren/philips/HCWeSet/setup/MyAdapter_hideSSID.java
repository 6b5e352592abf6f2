package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.R;

import java.util.List;

/**
 * One text row per authentication mode of a hidden network (the spinner of the hidden-network
 * screen). The item is the mode's text, the id its position.
 */
public class MyAdapter_hideSSID extends BaseAdapter {

    private LayoutInflater inflater;
    private List<String> auth_mode;
    private Context ctx;

    /**
     * The list is kept, not copied. Changing it needs notifyDataSetChanged() to show.
     */
    public MyAdapter_hideSSID(LayoutInflater inflater, List<String> list) {
        this.inflater = inflater;
        this.auth_mode = list;
        this.ctx = inflater.getContext();
    }

    @Override
    public int getCount() {
        return auth_mode.size();
    }

    @Override
    public Object getItem(int position) {
        return auth_mode.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Also used for the drop-down rows, since BaseAdapter's getDropDownView calls it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.philips_list_item_net_type, null);

        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");
        TextView textViewAuthMode = (TextView) view.findViewById(R.id.textViewNetType);
        textViewAuthMode.setTypeface(typeFace);
        textViewAuthMode.setText(auth_mode.get(position));

        return view;
    }
}
