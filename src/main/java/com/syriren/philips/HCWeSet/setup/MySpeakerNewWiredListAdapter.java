/*
 * Backs the list of newly found wired speakers with a fixed-size array of rows. The array is
 * static, so every instance shares it: constructing an adapter replaces it for all, and clearAll
 * or additem through any instance changes what the others show. Rows fill a prefix of the array,
 * because getCount counts up to the first null slot and additem writes there. Each row shows its
 * name trimmed by cur_name_string and an icon chosen by the name suffix. Its status text and alert
 * image are hidden.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;

public class MySpeakerNewWiredListAdapter extends BaseAdapter {
    public static final int SPK_INFO_NAME         = 0,
                            SPK_INFO_TOS         = 1,
                            SPK_INFO_IP          = 2,
                            SPK_INFO_NEWSW       = 3,
                            SPK_INFO_MAX         = 4;

    private LayoutInflater inflater;
    public  static String[][] spkInfo;
    private Context ctx;

    public MySpeakerNewWiredListAdapter(LayoutInflater inflater, String[][] infos) {
        this.inflater = inflater;
        spkInfo = infos;
        ctx          = inflater.getContext();
    }

    public void clearAll() {
        for (int i=0;i<spkInfo.length;i++)
            spkInfo[i] = null;
    }

    /**
     * Writes at index getCount(), so a free slot must remain in the shared array. With two rows
     * stored, the new one lands at index 2.
     */
    public void additem(String[] CurSpkInfo) {
        int i = getCount();

        spkInfo[i] = CurSpkInfo;
    }

    @Override
    public int getCount() {
        int     res=0;

        for (int i=0; i<spkInfo.length; i++) {
            if (spkInfo[i]==null) {
                res = i;
                return res;
            }
        }

        res = spkInfo.length;
        return res;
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
     * Uses the same trimming rule as the discovery list: the text between index 4 and the last
     * "_BAR", or else the last "_SPK". For "ABCD_SPK" the marker is at 4, so the result is an
     * empty string.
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
        View view = null;

        if (spkInfo[position] == null) {
            Log.e(PHILIPS_UI.LOG_TAG, "MySpeakerListAdapter error at position=" + position + " is null");
            return view;
        }
        view = inflater.inflate(R.layout.philips_list_item_speaker_menu, null);

    	ImageView ivSpeakerType = (ImageView)view.findViewById(R.id.icon);
    	// Column 0 is SPK_INFO_NAME. The suffix test runs on the raw name, before trimming.
    	String speaker = spkInfo[position][0];
    	if(speaker.contains(PHILIPS_UI.spkeaker_softAP_name_surfix_spk)) {
    		ivSpeakerType.setImageResource(R.drawable.generic_e6_icon_small_for_lists);
    	}
    	

        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(),"fonts/CentraleSans-Light.otf");

        TextView textView = (TextView) view.findViewById(R.id.speakerName);
        textView.setTypeface(typeFace);
        String    display_name = cur_name_string(spkInfo[position][0]);

        textView.setText(display_name);
        textView = (TextView) view.findViewById(R.id.connectionStatus);
        textView.setTypeface(typeFace);

        // The TOS value is set but the label is then hidden. A displayed row still needs at least
        // two entries, since index SPK_INFO_TOS is read.
        textView.setText(spkInfo[position][SPK_INFO_TOS]);
        textView.setVisibility(View.GONE);

        view.findViewById(R.id.imageViewAlert).setVisibility(View.GONE);

        return view;
    }

}
