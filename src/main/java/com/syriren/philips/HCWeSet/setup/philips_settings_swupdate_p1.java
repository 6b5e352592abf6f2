/*
 * Shows the first software-update settings screen: a back arrow that raises a BACK event, a header
 * text from resources, and a list built from two inline string arrays. Only a tap on row 0 does
 * anything: it asks the delegate to jump to the second update screen.
 */
package com.syriren.philips.HCWeSet.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;

public class philips_settings_swupdate_p1 extends AbstractSetupFragment {

    /**
     * Target state for each list row, read by the tapped position. The click handler only reads
     * index 0, which is the second update screen.
     */
    static final int[] transState = {State.PHILIPS_SETTINGS_SW_UPDATE_P2, State.PHILIPS_SETTINGS_SW_UPDATE_P2};

    private MySettingListAdapter speakerAdapter;
    private ListView mSpeakerList;

    /**
     * Builds a bare instance. The creation context is not read, so this screen gets no arguments.
     */
    public static class Factory implements AbstractFactory {
        @Override
        public AbstractSetupFragment newInstance(CreationContext creationContext) {
            return new philips_settings_swupdate_p1();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_philips_settings_swupdate_p1, container, false);

        rootView.findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                assert getDelegate() != null;
                if (getDelegate() != null) getDelegate().onEvent(Event.BACK);
            }
        });

        // The row titles and secondary texts are given inline here instead of coming from
        // resources. Both arrays go straight to the adapter.
        String[] setup_item_titles = new String [] { "*", "*", "",} ;
        String[] setup_update_p1_text = new String [] { " ", "SW Version 1.32 GoogleCast SW Version 1.02" } ;

        mSpeakerList = (ListView) rootView.findViewById(R.id.listViewSettings_p1);

        speakerAdapter = new MySettingListAdapter(inflater, setup_item_titles, setup_update_p1_text);
        mSpeakerList.setAdapter(speakerAdapter);
        mSpeakerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View vi, int pos, long id) {
                // Taps on any row other than 0 are ignored.
                if (pos == 0) {
                    // With no delegate the tap is dropped.
                    if (getDelegate() != null) {
                        getDelegate().onJumpTo(transState[pos]);
                    }
                }
            }
        });

        TextView tv = (TextView) rootView.findViewById(R.id.textView15);
        // The header string is read through the hosting activity, so this runs only while the
        // fragment is attached.
        String str = getActivity().getResources().getString(R.string.strSwUpdate);
        tv.setText(str);

        return rootView;
    }

}
