/*
 * Builds the time-zone setup screen: a fixed list of zone IDs, each labeled with its standard
 * offset from GMT, scrolled to the zone stored in PHILIPS_UI.CurDevInfo. Tapping a row shows that
 * row's check mark and hides the previous row's mark, tracked through prevPos, curPos and
 * itemClicked. Scrolling shows the mark again on the checked row, because ListView reuses row
 * views. Save reads the list's checked position, writes a changed zone into the shared CurDevInfo
 * array and starts NetThread_set_TimeZone. Save and Cancel both then send Event.BACK to the
 * delegate.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class PhilipsSetupTimeZoneFragment extends AbstractSetupFragment {
    private ListView mTimeZoneList;
    private TextView view;
    private Spinner spinner;
    private ArrayAdapter<String> adapter;
    private ArrayAdapter<String> mAdapter;
    private MyTimeZoneAdapter TimeZone_Adapter;
    List<String> list;
    private String[] display_ids;
    private Context ctx;

    /**
     * prevPos is the last clicked row, whose mark is hidden when a different row is clicked next;
     * curPos is the row just clicked.
     */
    private int prevPos = 0, curPos = 0;
    /**
     * Stays false until the first click, because on that click there is no earlier row whose mark
     * needs clearing.
     */
    private boolean itemClicked = false;
    HashMap<String,Integer> myTimeZone = new HashMap<String,Integer>();


    /**
     * Creates a plain fragment for the setup flow; the creation context is not passed to it.
     */
    public static class Factory implements AbstractSetupFragment.AbstractFactory {

        @Override
        public AbstractSetupFragment newInstance(CreationContext context) {
            PhilipsSetupTimeZoneFragment newFragment = new PhilipsSetupTimeZoneFragment();
            return  newFragment;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = (View) inflater.inflate(R.layout.philips_setup_timezone, container, false);
        // The context is kept so the two fonts below can be loaded from the app's assets.
        ctx = inflater.getContext();

        Typeface typeFace=Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");

        registerClickListenerForEvent(rootView.findViewById(R.id.imageViewBack), Event.BACK);

        TextView next_btn = (TextView)rootView.findViewById(R.id.Next_text);
        // Next is hidden, so this screen is left only through Save, Cancel or the back arrow.
        next_btn.setVisibility(View.INVISIBLE);
        TextView title = (TextView)rootView.findViewById(R.id.textViewSetup);
        title.setTypeface(typeFace);
        title.setText(R.string.strTimeZone);

        // List positions index this array in this order, and Save maps the checked position back
        // to a zone through the adapter built from it.
        final String[] ids = new String[] {
                "Pacific/Midway",                    "Pacific/Honolulu",
                "America/Anchorage",                 "America/Los_Angeles",
                "America/Tijuana",                   "America/Vancouver",
                "America/Chihuahua",                 "America/Denver",
                "America/Edmonton",                  "America/Mazatlan",
                "America/Phoenix",                   "America/Chicago",
                "America/Costa_Rica",                "America/Mexico_City",
                "America/Regina",                    "America/Winnipeg",
                "Pacific/Easter",                    "America/Bogota",
                "America/Lima",                      "America/New_York",
                "America/Toronto",                   "America/Caracas",
                "America/Barbados",                  "America/Halifax",
                "America/Manaus",                    "America/Santiago",
                "America/St_Johns",                  "America/Araguaina",
                "America/Argentina/Buenos_Aires",    "America/Argentina/San_Luis",
                "America/Godthab",                   "America/Montevideo",
                "America/Sao_Paulo",                 "Atlantic/South_Georgia",
                "Atlantic/Azores",                   "Atlantic/Cape_Verde",
                "Africa/Casablanca",                 "Atlantic/Faroe",
                "Atlantic/Reykjavik",                "Atlantic/St_Helena",
                "Europe/Dublin",                     "Europe/Lisbon",
                "Europe/London",                     "Africa/Brazzaville",
                "Africa/Lagos",                      "Africa/Windhoek",
                "Europe/Amsterdam",                  "Europe/Belgrade",
                "Europe/Berlin",                     "Europe/Bratislava",
                "Europe/Brussels",                   "Europe/Budapest",
                "Europe/Copenhagen",                 "Europe/Ljubljana",
                "Europe/Madrid",                     "Europe/Malta",
                "Europe/Oslo",                       "Europe/Paris",
                "Europe/Prague",                     "Europe/Rome",
                "Europe/Sarajevo",                   "Europe/Stockholm",
                "Europe/Tirane",                     "Europe/Vaduz",
                "Europe/Vienna",                     "Europe/Warsaw",
                "Europe/Zagreb",                     "Europe/Zurich",
                "Africa/Cairo",                      "Africa/Harare",
                "Africa/Johannesburg",               "Africa/Maputo",
                "Asia/Beirut",                       "Asia/Jerusalem",
                "Europe/Athens",                     "Europe/Bucharest",
                "Europe/Chisinau",                   "Europe/Helsinki",
                "Europe/Istanbul",                   "Europe/Kiev",
                "Europe/Riga",                       "Europe/Sofia",
                "Europe/Tallinn",                    "Europe/Vilnius",
                "Africa/Nairobi",                    "Asia/Amman",
                "Asia/Baghdad",                      "Asia/Kuwait",
                "Asia/Riyadh",                       "Europe/Kaliningrad",
                "Europe/Minsk",                      "Asia/Tehran",
                "Asia/Baku",                         "Asia/Dubai",
                "Asia/Tbilisi",                      "Asia/Yerevan",
                "Europe/Moscow",                     "Europe/Samara",
                "Indian/Mauritius",                  "Asia/Kabul",
                "Asia/Ashgabat",                     "Asia/Karachi",
                "Asia/Oral",                         "Asia/Calcutta",
                "Asia/Colombo",                      "Asia/Katmandu",
                "Asia/Almaty",                       "Asia/Dhaka",
                "Asia/Yekaterinburg",                "Asia/Rangoon",
                "Asia/Bangkok",                      "Asia/Ho_Chi_Minh",
                "Asia/Jakarta",                      "Asia/Novokuznetsk",
                "Asia/Novosibirsk",                  "Asia/Omsk",
                "Asia/Phnom_Penh",                   "Asia/Vientiane",
                "Asia/Hong_Kong",                    "Asia/Krasnoyarsk",
                "Asia/Kuala_Lumpur",                 "Asia/Makassar",
                "Asia/Manila",                       "Asia/Shanghai",
                "Asia/Singapore",                    "Asia/Taipei",
                "Asia/Ulaanbaatar",                  "Australia/Perth",
                "Australia/Eucla",                   "Asia/Irkutsk",
                "Asia/Jayapura",                     "Asia/Seoul",
                "Asia/Tokyo",                        "Australia/Adelaide",
                "Australia/Darwin",                  "Asia/Yakutsk",
                "Australia/Brisbane",                "Australia/Hobart",
                "Australia/Sydney",                  "Pacific/Guam",
                "Pacific/Port_Moresby",              "Asia/Sakhalin",
                "Asia/Vladivostok",                  "Asia/Anadyr",
                "Asia/Kamchatka",                    "Asia/Magadan",
                "Pacific/Auckland",                  "Pacific/Fiji",
                "Pacific/Majuro",                    "Pacific/Apia",
                "Pacific/Tongatapu",                 "Pacific/Kiritimati"
        };

        // Finds the stored device zone with a linear search; if it is not in the array the loop
        // ends with default_id equal to ids.length.
        String timezoneID = PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_TimeZone];
        int default_id=0;
        for(;default_id<ids.length;default_id++) {
            if(ids[default_id].equals(timezoneID))
                break;
        }

        // An unknown stored zone falls back to index 0, the first entry.
        if(default_id==ids.length)default_id=0;

        int offsetFromUtc;
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        offsetFromUtc = tz.getRawOffset() / 1000 / 60;
        String m2tTimeZoneIs;
        if (offsetFromUtc > 0)
            m2tTimeZoneIs = " (UTC+";
        else {
            offsetFromUtc *= -1;
            m2tTimeZoneIs = " (UTC-";
        }
        int hour = offsetFromUtc / 60;
        int min = offsetFromUtc % 60;
        m2tTimeZoneIs += Integer.toString(hour) + ":" + Integer.toString(min) + ")";

        // Holds one label per ID at the same index as ids.
        display_ids = new String[ids.length];
        for(int i=0;i<ids.length;i++)
        {
            // getRawOffset returns milliseconds without daylight saving, so dividing by 1000 and
            // then by 60 gives whole minutes; for example, 19800000 ms gives 330.
            offsetFromUtc = TimeZone.getTimeZone(ids[i]).getRawOffset() / 1000 / 60;

            // Only a positive offset gets a plus sign, so a zero offset takes the else branch and
            // gives " GMT-0:0".
            if (offsetFromUtc > 0)
                m2tTimeZoneIs = " GMT+";
            else {
                offsetFromUtc *= -1;
                m2tTimeZoneIs = " GMT-";
            }
            // Splits the offset after its sign has been removed: 330 gives " GMT+5:30" and -210
            // gives " GMT-3:30". Minutes are not zero-padded, so 65 gives "1:5".
            hour = offsetFromUtc / 60;
            min = offsetFromUtc % 60;
            m2tTimeZoneIs += Integer.toString(hour) + ":" + Integer.toString(min);

            display_ids[i] = m2tTimeZoneIs;
        }

        mTimeZoneList = (ListView) rootView.findViewById(R.id.suggested_time_zone);
        // The adapter gets both arrays; each row has a view with id click that serves as its check
        // mark.
        TimeZone_Adapter = new MyTimeZoneAdapter(inflater,ids,display_ids);
        mTimeZoneList.setAdapter(TimeZone_Adapter);

        // Takes the top of the first child as the offset if a row exists; before any row is laid
        // out getChildAt returns null and the offset is 0.
        View v = mTimeZoneList.getChildAt(0);
        int i = (v == null) ? 0 : v.getTop();

        // Scrolls so the stored zone's row is the first one shown, at offset i.
        mTimeZoneList.setSelectionFromTop(default_id, i);
        mTimeZoneList.requestFocus();
        mTimeZoneList.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Recomputes the visible range from the list itself; lastListItemPosition is
                // inclusive.
                int firstListItemPosition = mTimeZoneList.getFirstVisiblePosition();
                int lastListItemPosition = firstListItemPosition + mTimeZoneList.getChildCount() - 1;

                // Keep the check mark shown on the checked row while it is visible
                int curPos = mTimeZoneList.getCheckedItemPosition();
                if(curPos >= firstListItemPosition && curPos <= lastListItemPosition)
                {
                    // The child index is the adapter position minus the first visible position;
                    // for example, checked row 40 with row 36 first visible is child 4.
                    int childIndex=curPos - firstListItemPosition;
                    View select_view= mTimeZoneList.getChildAt(childIndex);


                    if (select_view != null) {
                        TextView txt = (TextView) select_view.findViewById(R.id.click);
                        txt.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

        mTimeZoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Sets the field; the onScroll and Save handlers read the checked position into
                // their own local curPos.
                curPos = position;

                TextView txt = (TextView)view.findViewById(R.id.click);
                txt.setVisibility(View.VISIBLE);

                // The first click only records its position; each later click also clears the
                // previous row's mark.
                if(!itemClicked)
                {
                    itemClicked= true;
                }
                else
                {
                    int firstListItemPosition = mTimeZoneList.getFirstVisiblePosition();
                    // Turns prevPos into a child index; if that row has scrolled out of view,
                    // getChildAt returns null and no mark is hidden.
                    int childIndex=prevPos - firstListItemPosition;
                    View prevView= mTimeZoneList.getChildAt(childIndex);

                    // Clicking the same row again leaves its mark shown.
                    if(prevView!=null && prevPos != curPos)
                    {
                        txt = (TextView)prevView.findViewById(R.id.click);
                        txt.setVisibility(View.INVISIBLE);
                    }
                }

                // Remembers this row so the next click can hide its mark.
                prevPos = curPos;
            }
        });

        // The buttons use the Book font, while the title uses the Light font.
        typeFace=Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Book.otf");
        TextView btn_save = (TextView)rootView.findViewById(R.id.btn_save);
        TextView btn_cancel = (TextView)rootView.findViewById(R.id.btn_cancel);
        btn_save.setTypeface(typeFace);
        btn_cancel.setTypeface(typeFace);

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the position the ListView reports as checked; -1 means none, and the
                // stored zone is then kept unchanged.
                int curPos = mTimeZoneList.getCheckedItemPosition();
                String curZone;
                if(curPos != -1)
                    curZone = TimeZone_Adapter.list[curPos];
                else
                    curZone = PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_TimeZone];

                // Comparing with the stored zone means an unchanged choice only logs and starts no
                // thread.
                if (curZone.equals(PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_TimeZone]))
                    Log.w(PHILIPS_UI.LOG_TAG, "new timeZone no change:" + curZone);
                else {
                    Log.w(PHILIPS_UI.LOG_TAG, "new timeZone:" + curZone + "  changed from:" + PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_TimeZone]);

                    // The shared array is updated before NetThread_set_TimeZone is started on
                    // PHILIPS_UI.activity.
                    PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_TimeZone] = curZone;

                    NetThread_set_TimeZone set_TimeZone = new NetThread_set_TimeZone(PHILIPS_UI.activity);
                    set_TimeZone.start();
                }

                // Leaves the screen whether or not the zone changed; with a null delegate, Save
                // stays on this screen.
                if (getDelegate() != null) {
                    getDelegate().onEvent(Event.BACK);
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves without touching CurDevInfo.
                if (getDelegate() != null) {
                    getDelegate().onEvent(Event.BACK);
                }
            }
        });

        return rootView;
    }
}
