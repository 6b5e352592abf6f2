/*
 * Builds home menu rows from a text array and a parallel array of drawable resource ids. Each row
 * shows the text at an index in the light font, with the icon at the same index.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.R;

public class MyomeMenuListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private String[] menuHelp;
    private int[]    img;
    

    public MyomeMenuListAdapter(LayoutInflater inflater, String[] menuInfo, int[] imgIcon) {
        this.inflater = inflater;
        menuHelp = menuInfo;
        img = imgIcon;
    }

    @Override
    public int getCount() {
        return menuHelp.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the row's text rather than its position, unlike the other list adapters in this
        // package.
        return menuHelp[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated and the font reloaded from assets on every call.
        View view = inflater.inflate(R.layout.philips_list_item_home_menu, null);
        Context ctx = inflater.getContext();
        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(),"fonts/CentraleSans-Light.otf");

        TextView textView = (TextView) view.findViewById(R.id.menuHelp);
        textView.setText(menuHelp[position]);
        textView.setTypeface(typeFace);

        ImageView tmpImg = (ImageView) view.findViewById(R.id.icon);
        // img is indexed like menuHelp, so it must hold at least getCount() resource ids.
        tmpImg.setImageResource(img[position]);

        return view;
    }

}
