/*
 * Builds the help-and-feedback menu from a string-array resource and, when the app settings report
 * in-app developer mode, appends a "Developer Options" row. Tapping a row asks the delegate to
 * jump to the state at the same index in transState, so the resource's row order and that array
 * must line up: row 0 is help, 1 feedback, and the appended row 2 developer options. The back
 * button sends Event.BACK to the delegate when one is attached.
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

import com.syriren.core.logging.ALog;
import com.syriren.philips.HCWeSet.HCWeSetAppSettings;
import com.syriren.philips.HCWeSet.HCWeSetConstants;
import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhilipsHelpAndFeedbackFragment extends AbstractSetupFragment {

    private static final String TAG = HCWeSetConstants.LOG_TAG + "-Help&Feed";

    private Context ctx;
    private ListView mSpeakerList;

    /**
     * Position-to-state table read by the click listener as transState[pos]; the third entry is
     * reachable only when developer mode has appended its row.
     */
    static final int[] transState = new int[] {
            State.PHILIPS_HELP,
            State.PHILIPS_FEEDBACK,
            State.PHILIPS_DEVELOPER_OPTIONS,
    };

    private MySettingListAdapter speakerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.philips_help_and_feedback, container, false);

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

        ctx = inflater.getContext();
        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");

        TextView title = (TextView) rootView.findViewById(R.id.textView15);
        title.setTypeface(typeFace);
        title.setText(R.string.strHelpFeedback);

        String[] setup_item_titles = getActivity().getResources().getStringArray(R.array.setup_help_and_feedback);
        // One blank subtitle per base row; the developer row adds an empty one below so titles and
        // subtitles stay the same length.
        String[] setup_item_text = {" ", " "};

        if(HCWeSetAppSettings.instance().isInAppDeveloperMode())
        {
            ALog.v(TAG, "Inject Dev Options Entry");

            // Arrays.asList returns a fixed-size list, so each is copied into an ArrayList before
            // a row is appended.
            List<String> setupItemTitlesList = new ArrayList<>(Arrays.asList(setup_item_titles));
            List<String> setupItemTextsList = new ArrayList<>(Arrays.asList(setup_item_text));

            setupItemTitlesList.add("Developer Options");
            setupItemTextsList.add("");

            setup_item_titles = new String[setupItemTitlesList.size()];
            setup_item_titles = setupItemTitlesList.toArray(setup_item_titles);

            setup_item_text = new String[setupItemTextsList.size()];
            setup_item_text = setupItemTextsList.toArray(setup_item_text);
        }

        mSpeakerList = (ListView) rootView.findViewById(R.id.listViewSettings);
        speakerAdapter = new MySettingListAdapter(inflater, setup_item_titles, setup_item_text);
        mSpeakerList.setAdapter(speakerAdapter);

        // A tap with no delegate attached is ignored; otherwise the row position picks the target
        // state from transState.
        mSpeakerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
            {
                //jump to subpage(help or feedback)
                if (getDelegate() != null) getDelegate().onJumpTo(transState[pos]);
            }
        });

        return rootView;
    }

    public static class Factory implements AbstractFactory {
        public AbstractSetupFragment newInstance(CreationContext _ctx) {
            return new PhilipsHelpAndFeedbackFragment();

        }
    }
}
