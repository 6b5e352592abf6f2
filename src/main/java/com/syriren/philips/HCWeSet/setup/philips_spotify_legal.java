/*
 * Shows a legal screen: a list of titles read from the spotify_legal_items array under a heading
 * in the light font, plus a back button that sends BACK to the delegate. Tapping list row pos
 * makes the delegate jump to the state stored at transState[pos], so the list rows and transState
 * are matched only by index.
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

public class philips_spotify_legal extends AbstractSetupFragment {
    /**
     * Row 0 leads to the open source screen. A tap on row pos reads transState[pos] with no bounds
     * check, so this array needs at least as many entries as spotify_legal_items.
     */
    static final int transState[] = {State.PHILIPS_SPOTIFY_OPENSOURCE};

    private ListView mSpeakerList;
    private MySettingListAdapter speakerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.philips_spotify_legal, container, false);
        final Context ctx = inflater.getContext();

        rootView.findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                assert (getDelegate() != null);
                if (getDelegate() != null) {
                    getDelegate().onEvent(Event.BACK);
                }
            }
        });

        // Setup ListView object
        String[] setup_item_titles = getActivity().getResources().getStringArray(R.array.spotify_legal_items);
        // A one-element array holding a single space is passed to the adapter next to the full
        // title array; how the two are paired is up to MySettingListAdapter.
        String[] setpup_legal_p1_text = {" "};
        mSpeakerList = (ListView) rootView.findViewById(R.id.list_spotify_legal);

        speakerAdapter = new MySettingListAdapter(inflater, setup_item_titles, setpup_legal_p1_text);
        mSpeakerList.setAdapter(speakerAdapter);

        mSpeakerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // With no delegate the tap is ignored and the screen stays put.
                if (getDelegate() != null)
                    getDelegate().onJumpTo(transState[pos]);
            }

        });


        TextView tv = (TextView) rootView.findViewById(R.id.textView15);
        // The font is loaded from the app's assets through the inflater's context, the same light
        // face used by the other Spotify screens.
        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");
        tv.setTypeface(typeFace);
        String str = getActivity().getResources().getString(R.string.strSpotifyLegal);
        tv.setText(str);

        return rootView;
    }

    public static class Factory implements AbstractFactory {

        public Factory() {
        }

        @Override
        public AbstractSetupFragment newInstance(CreationContext context) {
            return new philips_spotify_legal();
        }
    }
}
