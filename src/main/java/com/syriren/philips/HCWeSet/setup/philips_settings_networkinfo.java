/*
 * Shows a read-only list of network details under a fixed header, with a back arrow that sends
 * BACK to the setup delegate. onCreateView inflates the layout, fills the header text, and hands a
 * list adapter two string arrays: row titles from a resource array and row values from a literal
 * array. The nested Factory lets the setup flow build the screen without arguments.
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

public class philips_settings_networkinfo extends AbstractSetupFragment {
    private ListView mSpeakerList;
    private MySettingListAdapterwithoutarrow speakerAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_philips_settings_network_info, container, false);
        // set funciton of back button
        rootView.findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The assert only acts when assertions are enabled, so the null check below is
                // what stops a null delegate from causing a crash.
                assert getDelegate() != null;
                if (getDelegate() != null){
                    getDelegate().onEvent(Event.BACK);
                }

            }

        });
        // Titles come from resources and values from the literal array below; both go to the
        // adapter together, so a row added to one needs its entry at the same position in the
        // other.
        String[] setup_item_titles = getActivity().getResources().getStringArray(R.array.setup_network_info_items);
        String[] setpup_item_text = {"Connected", "IP Address: 192.168.12.100", "POV Dragon", "0123.4567.8910.2345"};

        mSpeakerList = (ListView) rootView.findViewById(R.id.listViewSettings_networkinfo);
        speakerAdapter = new MySettingListAdapterwithoutarrow(inflater, setup_item_titles,setpup_item_text);
        mSpeakerList.setAdapter(speakerAdapter);
        mSpeakerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
            }
        });

        // The layout's header text is replaced by the network-info string at runtime.
        TextView tv = (TextView)rootView.findViewById(R.id.textView15);

        String str = getActivity().getResources().getString(R.string.strNetworkInfo);
        tv.setText(str);

        return rootView;

    }


    /**
     * Returns a new instance on every call and ignores the creation context.
     */
    public static class Factory implements AbstractSetupFragment.AbstractFactory {

        @Override
        public AbstractSetupFragment newInstance(AbstractSetupFragment.CreationContext context) {
            return new philips_settings_networkinfo();
        }
    }


}
