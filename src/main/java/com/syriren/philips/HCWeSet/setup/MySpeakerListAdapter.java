/*
 * Backs a speaker list with a fixed-size array of rows, each row a string array indexed by the
 * SPK_INFO_* constants. Filled rows form a prefix of the array. additem writes at the first null
 * slot, getCount counts up to that slot, and clearAll nulls every slot so the list reads as empty.
 * Each row shows the name, a ready or terms-missing status with an alert image, an upgrade icon
 * and a type-specific icon.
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

public class MySpeakerListAdapter extends BaseAdapter {
    /**
     * Column indices into each row. getView reads NAME, TOS, NEWSW and SPEAKERTYPE, so a displayed
     * row needs at least five entries.
     */
    public static final int SPK_INFO_NAME         = 0,
                            SPK_INFO_TOS         = 1,
                            SPK_INFO_IP          = 2,
                            SPK_INFO_NEWSW       = 3,
                            SPK_INFO_SPEAKERTYPE = 4,
                            SPK_INFO_MAX         = 5;

    private LayoutInflater inflater;
    private String[][] spkInfo;
    private Context ctx;

    public MySpeakerListAdapter(LayoutInflater inflater, String[][] infos) {
        this.inflater = inflater;
        spkInfo = infos;
        ctx          = inflater.getContext();
    }

    public void clearAll() {
        for (int i=0;i<spkInfo.length;i++)
            spkInfo[i] = null;
    }

    /**
     * Appends at index getCount(), so the array needs a free slot. With three filled rows, the new
     * row goes to index 3.
     */
    public void additem(String[] CurSpkInfo) {
        int i = getCount();

        spkInfo[i] = CurSpkInfo;
    }

    @Override
    public int getCount() {
        int     res=0;

        // Stops at the first null slot, so no row after it is counted. For a length-8 array
        // holding three rows this returns 3, and a full array returns its length.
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        // A null row is logged and yields a null view instead of an inflated one.
        if (spkInfo[position] == null) {
            Log.e(PHILIPS_UI.LOG_TAG, "MySpeakerListAdapter error at position=" + position + " is null");
            return view;
        }
        view = inflater.inflate(R.layout.philips_list_item_speaker_menu, null);

        // if the speaker need software update then will show new software smart icon otherwise invisible
        ImageView newSwIcon = (ImageView)view.findViewById(R.id.imageViewUpg);
        // equals is called on the stored value, so the NEWSW, SPEAKERTYPE and TOS entries must be
        // non-null in every displayed row. Only the exact string "NWSWA" shows the upgrade icon.
        if(spkInfo[position][SPK_INFO_NEWSW].equals("NWSWA"))
            newSwIcon.setVisibility(View.VISIBLE);
        else
            newSwIcon.setVisibility(View.GONE);
        
        ImageView ivSpeakerType = (ImageView)view.findViewById(R.id.icon);
        if (spkInfo[position][SPK_INFO_SPEAKERTYPE].equals("SPK")) {
        	ivSpeakerType.setImageResource(R.drawable.generic_e6_icon_small_for_lists);
        }

        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(),"fonts/CentraleSans-Light.otf");
        
        TextView textView = (TextView) view.findViewById(R.id.speakerName);
        textView.setTypeface(typeFace);
        textView.setText(spkInfo[position][SPK_INFO_NAME]);
        textView = (TextView) view.findViewById(R.id.connectionStatus);
        textView.setTypeface(typeFace);

        // speaker connection status label, If not ready to play, speaker icon will show red alert icon, otherwise not.
        if (spkInfo[position][SPK_INFO_TOS].equals("yes")) {
            textView.setText(ctx.getString(R.string.strReadyToPlay));

            ImageView connImg = (ImageView)view.findViewById(R.id.imageViewAlert);
            connImg.setVisibility(View.INVISIBLE);
        }
        else {
            textView.setText(ctx.getString(R.string.strGoogleTOSMissed));

            ImageView connImg = (ImageView)view.findViewById(R.id.imageViewAlert);
            connImg.setVisibility(View.VISIBLE);
        }

        return view;
    }

}
