/*
 * Builds rows for a list of discovered speakers from an array of raw device names. Each row shows
 * the name shortened by cur_name_string in the light font. It takes a different icon when the raw
 * name contains the speaker suffix constant from PHILIPS_UI, and it hides its status label and
 * alert image.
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

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;

public class MySpeakerDiscoveryListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private String[] speaker_name;
    private String[] speaker_status;
    private Context ctx;

    public MySpeakerDiscoveryListAdapter(LayoutInflater inflater, String[] list, String[] UTC_list) {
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

    /**
     * Cuts the display name out of a raw device name. It looks for the last "_BAR", falling back
     * to the last "_SPK". If that marker starts at index 4 or later, it returns the text from
     * index 4 up to the marker. For "ABCDLiving_BAR" the marker is at 10, which gives "Living". A
     * name with no marker, or with a marker before index 4, comes back unchanged.
     */
    String cur_name_string(String devName) {
        int     nameEnd = devName.lastIndexOf("_BAR");

        if (nameEnd < 0) {
            nameEnd = devName.lastIndexOf("_SPK");
        }
        if (nameEnd >= 4)
            devName = new String(devName.substring(4, nameEnd));

        return  devName;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = inflater.inflate(R.layout.philips_list_item_speaker_menu, null);
        Context ctx = inflater.getContext();
        // The font asset is loaded again on each call, alongside a freshly inflated row.
        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(),"fonts/CentraleSans-Light.otf");

        TextView textView = (TextView) view.findViewById(R.id.speakerName);
        textView.setTypeface(typeFace);
        ImageView speaker_icon = (ImageView)view.findViewById(R.id.icon);
        String speaker = speaker_name[position];
        if(speaker.contains(PHILIPS_UI.spkeaker_softAP_name_surfix_spk)) {
        	speaker_icon.setImageResource(R.drawable.generic_e6_icon_small_for_lists);
        }
        
        String    display_name = cur_name_string(speaker_name[position]);
        textView.setText(display_name);

        textView = (TextView) view.findViewById(R.id.connectionStatus);
        // The status text is GONE and takes no space, while the alert image is INVISIBLE and keeps
        // its slot in the layout.
        textView.setVisibility(View.GONE);
        ImageView tmpImg = (ImageView) view.findViewById(R.id.imageViewAlert);
        tmpImg.setVisibility(View.INVISIBLE);

        return view;
    }


}
