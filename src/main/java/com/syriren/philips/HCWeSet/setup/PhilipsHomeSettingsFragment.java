/*
 * Shows the about menu: titles come from the home_setup_item array resource with blank subtitles,
 * and a tap asks the delegate to jump to the state at the same index in transState, so row 0 opens
 * the first legal page and row 1 the about-the-app page. The back button sends Event.BACK to the
 * delegate when one is attached.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;

public class PhilipsHomeSettingsFragment extends AbstractSetupFragment {

    private Context ctx;
    private ListView mSpeakerList;
    /**
     * Indexed directly by the tapped position, so it needs one entry per title in the resource
     * array, in the same order.
     */
    static final int[] transState = new int[] {
            State.PHILIPS_SETTINGS_LEGAL_P1,
            State.PHILIPS_ABOUT_THE_APP,
    };

    private MySettingListAdapter speakerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.philips_home_settings, container, false);

        rootView.findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                assert(getDelegate() != null);

                if (getDelegate() != null)
                {
                    getDelegate().onEvent(Event.BACK);
                }
            }
        });

        //=== Title ===
        ctx = inflater.getContext();
        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");
        TextView title = (TextView) rootView.findViewById(R.id.textView15);
        title.setTypeface(typeFace);
        title.setText(R.string.strAbout);

        //=== Items ===
        String[] setup_item_titles = getActivity().getResources().getStringArray(R.array.home_setup_item);
        // Two single-space subtitles, paired with the titles by index in the adapter.
        String[] setpup_item_text = {" ", " "};

        mSpeakerList = (ListView) rootView.findViewById(R.id.listViewSettings);
        speakerAdapter = new MySettingListAdapter(inflater, setup_item_titles, setpup_item_text);

        mSpeakerList.setAdapter(speakerAdapter);
        mSpeakerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
            {
                // With no delegate attached the tap is ignored.
                if (getDelegate() != null) getDelegate().onJumpTo(transState[pos]);
            }
        });

        return rootView;
    }

    public static class Factory implements AbstractFactory {
        public AbstractSetupFragment newInstance(CreationContext _ctx) {
            return new PhilipsHomeSettingsFragment();
        }
    }
}
