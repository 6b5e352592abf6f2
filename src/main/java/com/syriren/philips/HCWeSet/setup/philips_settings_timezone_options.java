/*
 * Shows the time-zone options screen, a two-row list built with MyFlexibleListAdapter. Row 0
 * carries the network-time label and is marked TYPE_SWITCH. Row 1 carries the current time zone
 * from the shared PHILIPS_UI.CurDevInfo array and is marked TYPE_ARROW. Tapping row 1 checks the
 * shared automatic-time-zone entry against "yes" and picks the next state from the result. Taps on
 * row 0 trigger no navigation here, and the back arrow sends BACK.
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

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;

/**
 * A simple {@link Fragment} subclass.
 */
public class philips_settings_timezone_options extends AbstractSetupFragment {
    private Context ctx;
    /**
     * Row kind codes handed to MyFlexibleListAdapter, one per row. This screen uses TYPE_SWITCH
     * and TYPE_ARROW.
     */
    private final int TYPE_PLAINTEXT = 0;
    private final int TYPE_ARROW = 1;
    private final int TYPE_TOGGLE = 2;
    private final int TYPE_CHECKBOX = 3;
    private final int TYPE_SWITCH = 4;

    private MyFlexibleListAdapter speakerAdapter;
    private ListView mSpeakerList;

    public static class Factory implements AbstractFactory {
        @Override
        public AbstractSetupFragment newInstance(CreationContext creationContext) {
            return new philips_settings_timezone_options();
        }
    }

    public philips_settings_timezone_options() {
        // Required empty public constructor
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)  {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_philips_settings_timezone_options, container, false);
        // Kept in a field, but here it is only used to load the header font.
        ctx = inflater.getContext();
        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");

        rootView.findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                assert getDelegate() != null;
                if (getDelegate() != null) getDelegate().onEvent(Event.BACK);
            }
        });

        String[] setup_item_titles = getActivity().getResources().getStringArray(R.array.setup_timezone_options_items);
        String[] setup_item_text = new String [] { " ", " " } ;

        // The blank placeholders are replaced: row 0 gets the network-time label, and row 1 gets
        // the time zone stored in the shared device info.
        setup_item_text[0] = getString(R.string.strUseNetworkTime);

        setup_item_text[1] = PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_TimeZone];


        mSpeakerList = (ListView) rootView.findViewById(R.id.lv_timezone_options);

        // One type code per row, in row order: a switch for row 0 and an arrow for row 1.
        speakerAdapter = new MyFlexibleListAdapter(inflater, setup_item_titles, setup_item_text,
                new int[] {
                        TYPE_SWITCH,
                        TYPE_ARROW});
        mSpeakerList.setAdapter(speakerAdapter);
        mSpeakerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View vi, int pos, long id) {
                assert getDelegate() != null;

                if (pos == 1) {
                    // Compares the shared automatic-time-zone entry with "yes". A result of
                    // exactly 1 keeps the flow on the options state. Any other value, such as 0,
                    // opens the time-zone state.
                    int ready = PHILIPS_UI.CheckSpeakerItemInfo(PHILIPS_UI.Pos_AutoTimeZone, "yes");

                    if (ready != 1) {
                        if (getDelegate() != null) getDelegate().onJumpTo(State.PHILIPS_SETTINGS_TIMEZONE);
                    } else {
                        getDelegate().onJumpTo(State.PHILIPS_SETTING_TIMEZONE_OPTIONS);
                    }
                }
            }
        });

        TextView tv = (TextView) rootView.findViewById(R.id.textView15);
        tv.setTypeface(typeFace);
        String str = getActivity().getResources().getString(R.string.strTimeZone);
        tv.setText(str);

        return rootView;
    }

}
