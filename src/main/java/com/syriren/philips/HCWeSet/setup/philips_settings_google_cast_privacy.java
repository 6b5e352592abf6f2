/*
 * Shows a two-row privacy menu whose rows jump to other setup states, and sends the share-usage
 * setting to the device on detach when a check against its entry value calls for it. onCreateView
 * takes a snapshot of the share-usage entry in PHILIPS_UI.CurDevInfo, builds the list and wires a
 * back arrow that fires BACK at most once per view. onDetach compares against that snapshot and,
 * when needed, runs the network update on a separate thread.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;

public class  philips_settings_google_cast_privacy extends AbstractSetupFragment {

    private final int TYPE_PLAINTEXT = 0;
    private final int TYPE_ARROW       = 1;
    private final int TYPE_TOGGLE      = 2;
    private final int TYPE_CHECKBOX    = 3;
    private final int TYPE_SWITCH      = 4;

    /**
     * Indexed by row position, so its order must follow the title array: row 0 opens the
     * share-usage screen and row 1 the learn-more screen.
     */
    static final int[] transState = {
            State.PHILIPS_SETTINGS_SHARE_USAGE_DATA,
            State.PHILIPS_SETTINGS_LEARN_GOOGLE_CAST_PRIVACY
    };

    public static class Factory implements AbstractFactory {
        @Override
        public AbstractSetupFragment newInstance(CreationContext context) {
            return new philips_settings_google_cast_privacy();
        }
    }

    private ListView mSpeakerList = null;
    private MyGoogleCastPrivacyListAdapter speakerAdapter = null;
    /**
     * Stays 0 until the back arrow is first tapped, and is set back to 0 each time the view is
     * created.
     */
    private int isBackPressed = 0;
    /**
     * Share-usage value taken on entry; onDetach passes it to CheckSpeakerItemInfo for the
     * comparison.
     */
    private String EnterShareSetting = null;

    public philips_settings_google_cast_privacy() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView =  inflater.inflate(R.layout.fragment_philips_settings_google_cast_privacy, container, false);

        Context ctx = inflater.getContext();
        EnterShareSetting = PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_ShareUsageData];
        isBackPressed = 0;

        rootView.findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Java assertions are off unless enabled, so the if below does the actual
                // guarding.
                assert getDelegate() != null;

                // Repeated taps before the screen goes away are logged and ignored, so BACK is
                // sent at most once per view.
                if(isBackPressed == 1)
                {
                    Log.w(PHILIPS_UI.LOG_TAG, "philips_settings_google_cast_privacy multi press blocked");
                } else {
                    //only back one time when click more than once time
                    isBackPressed = 1;
                    if (getDelegate() != null) {
                        getDelegate().onEvent(Event.BACK);
                    }//if(getDelegate()!=null)
                }//if(isBackPressed == 1)
            }
        });


        String item_title[] =  getActivity().getResources().getStringArray(R.array.setup_google_cast_privacy_items);
        // One blank description per row, matching the two titles and the two row types passed
        // below.
        String item_description[] = {" "," "};

        mSpeakerList = (ListView) rootView.findViewById(R.id.listViewSettings_google_cast_privacy);
        speakerAdapter = new MyGoogleCastPrivacyListAdapter(inflater,
                item_title,
                item_description,
                new int[] {TYPE_CHECKBOX, TYPE_PLAINTEXT} );
        mSpeakerList.setAdapter(speakerAdapter);
        mSpeakerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {
                if(getDelegate()!=null) {
                    getDelegate().onJumpTo(transState[pos]);
                }
            }
        });

        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(),
                "fonts/CentraleSans-Light.otf");

        TextView titleView = (TextView) rootView.findViewById(R.id.textView15);
        titleView.setTypeface(typeFace);
        String title = getActivity().getResources().getString(R.string.strGoogleCastPrivacy);
        titleView.setText(title);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        //send the share usage setting if it changed while on this page
        if(PHILIPS_UI.CheckSpeakerItemInfo(PHILIPS_UI.Pos_ShareUsageData,EnterShareSetting) != 1) {
            // The wait loop runs on its own thread so onDetach returns at once instead of blocking
            // the UI thread.
            Thread updatethread = new Thread(new Runnable() {
                @Override
                public void run() {
                    NetThread_set_ShareUsageData shareUsage = new NetThread_set_ShareUsageData(PHILIPS_UI.activity);
                    shareUsage.is_finished = 0;
                    shareUsage.start();
                    // Checks every 100 ms until the worker sets is_finished to 1; the flag was
                    // cleared before start, so an old value can't end the wait early.
                    do {
                        PHILIPS_UI.mySleep(100);
                    }
                    while (shareUsage.is_finished != 1);
                }
            });
            updatethread.start();
        }
    }

}
