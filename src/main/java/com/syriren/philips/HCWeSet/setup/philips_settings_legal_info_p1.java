/*
 * Shows a legal information menu. Row titles come from a string-array resource and each row gets a
 * blank description. Tapping a row asks the delegate to jump to the setup state at the same index
 * in transState. The back arrow sends BACK to the delegate.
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

public class philips_settings_legal_info_p1 extends AbstractSetupFragment {

    public static class Factory implements AbstractFactory {
        @Override
        public AbstractSetupFragment newInstance(CreationContext context) {
            return new philips_settings_legal_info_p1();
        }
    }

    private ListView mSpeakerList = null;
    private MySettingListAdapter speakerAdapter = null;

    public philips_settings_legal_info_p1() {

    }

    /**
     * Row position is the index into this array, so its order must follow the
     * setup_legal_info_p1_items titles: row 0 goes to the cast legal state and row 1 to the second
     * legal state.
     */
    static final int[] transState = {
            State.PHILIPS_GOOGLE_CAST_LEGAL,
            State.PHILIPS_SPOTIFY_LEGAL
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_philips_settings_legalinfo_p1, container, false);
        Context ctx = inflater.getContext();


        rootView.findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Java assertions are off unless enabled, so the if below is what guards the call.
                assert getDelegate() != null;
                if(getDelegate()!=null) {
                    getDelegate().onEvent(Event.BACK);
                }//if(getDelegate()!=null)
            }
        });


        String setup_item_titles[] = getActivity().getResources().getStringArray(R.array.setup_legal_info_p1_items);
        // One blank description per row; the adapter takes titles and descriptions as parallel
        // arrays matched by position.
        String setpup_legal_p1_text[] = {" "," "," "};

        mSpeakerList = (ListView) rootView.findViewById(R.id.listViewSettings_legal_p1);
        speakerAdapter = new MySettingListAdapter(inflater,
                setup_item_titles,
                setpup_legal_p1_text
        );
        mSpeakerList.setAdapter(speakerAdapter);
        mSpeakerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {
                if(getDelegate()!=null) {
                    getDelegate().onJumpTo(transState[pos]);
                }//if(getDelegate()!=null)
            }
        });// end onItemClick

        // The typeface is loaded from the app's assets on each view creation and applied only to
        // the title.
        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(),
                "fonts/CentraleSans-Light.otf");

        TextView titleView = (TextView) rootView.findViewById(R.id.textView15);
        titleView.setTypeface(typeFace);
        String title = getActivity().getResources().getString(R.string.strLegalInfo);
        titleView.setText(title);

        return rootView;
    }
}
