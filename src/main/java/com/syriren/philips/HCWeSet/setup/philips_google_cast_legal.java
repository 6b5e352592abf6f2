/*
 * Lists the Google Cast legal pages and opens the chosen one. The titles come from a string array
 * resource, and each row index maps through transState to a state passed to the delegate's
 * onJumpTo. The back arrow sends BACK. A header text shows the legal string in the light font.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;

public class philips_google_cast_legal extends AbstractSetupFragment {
	// target states for the list items, by position
	static final int[] transState = {
		State.PHILIPS_SETTINGS_LEGAL_GOOGLE_TOS, 
		State.PHILIPS_SETTINGS_LEGAL_GOOGLE_POLICIES, 
		State.PHILIPS_SETTINGS_LEGAL_OPEN_SOURCE};
	/**
	 * The list and its adapter are kept in fields, but both are created anew on every
	 * onCreateView.
	 */
	private ListView mSpeakerList;
	private MySettingListAdapter speakerAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView;
		rootView = inflater.inflate(R.layout.philips_google_cast_legal, container, false);

        Context ctx = inflater.getContext();

        ImageView btn_back = (ImageView) rootView.findViewById(R.id.imageViewBack);
        btn_back.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                assert(getDelegate() != null);
                if (getDelegate() != null) {
                    getDelegate().onEvent(Event.BACK);
                }
            }

        });

        final String[] setup_item_titles = getActivity().getResources().getStringArray(
                R.array.google_cast_legal_items);
        // Second-line texts for the adapter: one single space for each of the three rows.
        final String[] setpup_legal_p1_text = { " ", " ", " " };

        mSpeakerList = (ListView) rootView
                .findViewById(R.id.listViewSettings_legal_p1);
        speakerAdapter = new MySettingListAdapter(inflater,
                setup_item_titles, setpup_legal_p1_text);
        mSpeakerList.setAdapter(speakerAdapter);
        mSpeakerList
                .setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> a, View vi,
                                            int pos, long id) {
                        if (getDelegate() != null) {
                            // pos is the row index, so row 0 opens the Google terms, row 1 the
                            // policies and row 2 the open-source page.
                            getDelegate().onJumpTo(transState[pos]);
                        }
                    }
                });

        TextView tv = (TextView) rootView.findViewById(R.id.textView15);
        String str = getActivity().getResources().getString(R.string.strGoogleCastLegal);
        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(),
                "fonts/CentraleSans-Light.otf");
        tv.setTypeface(typeFace);
        // The header text is set in code from strGoogleCastLegal, which replaces any text given in
        // the layout.
        tv.setText(str);
        return rootView;
	}

    public static class Factory implements com.syriren.philips.HCWeSet.setup.AbstractSetupFragment.AbstractFactory {


        @Override
        public AbstractSetupFragment newInstance(AbstractSetupFragment.CreationContext context) {

            return new philips_google_cast_legal();
        }
    }

}
