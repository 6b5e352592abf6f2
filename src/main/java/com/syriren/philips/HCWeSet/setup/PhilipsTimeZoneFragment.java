/*
 * Builds a time-zone list from every ID the Java runtime reports and labels each with its standard
 * offset in the form " (UTC+h:m)" or " (UTC-h:m)". It scrolls so the device's default zone sits
 * about one fifth of the screen height below the top of the list. Next and the back arrow are
 * wired to Event.NEXT and Event.BACK through registerClickListenerForEvent, and the screen stores
 * no choice of its own.
 */
package com.syriren.philips.HCWeSet.setup;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.R;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class PhilipsTimeZoneFragment extends AbstractSetupFragment {
    private ListView mTimeZoneList;
    private TextView view;
    private Spinner spinner;
    private ArrayAdapter<String> adapter;
    private ArrayAdapter<String> mAdapter;
    private MyTimeZoneAdapter TimeZone_Adapter;
    List<String> list;
    private String[] ids;
    private String[] display_ids;

    /**
     * Creates a plain fragment; the creation context is not passed to it.
     */
    public static class Factory implements AbstractSetupFragment.AbstractFactory {

        @Override
        public AbstractSetupFragment newInstance(CreationContext context) {
            PhilipsTimeZoneFragment newFragment = new PhilipsTimeZoneFragment();
            return  newFragment;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View rootView = (View) inflater.inflate(R.layout.philips_setup_timezone, container, false);
        registerClickListenerForEvent(rootView.findViewById(R.id.Next_text), Event.NEXT);
        registerClickListenerForEvent(rootView.findViewById(R.id.imageViewBack), Event.BACK);

        ids = java.util.TimeZone.getAvailableIDs();
        // Searches all available IDs linearly for the default zone's ID; if it is missing, index 0
        // is used.
        String timezoneID = TimeZone.getDefault().getID();

        int default_id=0;
        for(;default_id<ids.length;default_id++) {
            if(ids[default_id].equals(timezoneID))
                break;
        }

        if(default_id==ids.length)default_id=0;

        int offsetFromUtc;
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        offsetFromUtc = tz.getRawOffset() / 1000 / 60;
        String utcOffsetLabel;
        if (offsetFromUtc > 0)
            utcOffsetLabel = " (UTC+";
        else {
            offsetFromUtc *= -1;
            utcOffsetLabel = " (UTC-";
        }
        int hour = offsetFromUtc / 60;
        int min = offsetFromUtc % 60;
        utcOffsetLabel += Integer.toString(hour) + ":" + Integer.toString(min) + ")";

        display_ids = new String[ids.length];
        for(int i=0;i<ids.length;i++)
        {
            // Gives the raw offset in whole minutes without daylight saving; for example,
            // -18000000 ms gives -300, which becomes " (UTC-5:0)" because minutes are not padded.
            // A zero offset also takes the minus branch.
            offsetFromUtc = TimeZone.getTimeZone(ids[i]).getRawOffset() / 1000 / 60;
            if (offsetFromUtc > 0)
                utcOffsetLabel = " (UTC+";
            else {
                offsetFromUtc *= -1;
                utcOffsetLabel = " (UTC-";
            }
            hour = offsetFromUtc / 60;
            min = offsetFromUtc % 60;
            utcOffsetLabel += Integer.toString(hour) + ":" + Integer.toString(min) + ")";

            display_ids[i] = utcOffsetLabel;
        }



        mTimeZoneList = (ListView) rootView.findViewById(R.id.suggested_time_zone);
        TimeZone_Adapter = new MyTimeZoneAdapter(inflater,ids,display_ids);
        mTimeZoneList.setAdapter(TimeZone_Adapter);

        // Reads the screen height from the hosting activity; on a display 1920 pixels tall, the
        // default zone's row is placed 384 pixels from the top of the list.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mTimeZoneList.setSelectionFromTop(default_id, metrics.heightPixels / 5);
        mTimeZoneList.requestFocus();

        return rootView;
    }
}
