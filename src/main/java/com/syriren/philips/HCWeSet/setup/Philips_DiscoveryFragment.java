/*
 * Lists nearby speaker and soundbar soft access points during onboarding and lets the user pick
 * one to configure. onCreateView builds the screen, resets the shared retry counter and starts a
 * Wi-Fi scan whose results come back to DiscoverySearchListener. The listener filters scan results
 * by name on the UI thread and either fills the list or rescans, reporting FAILED or jumping to
 * the location screen after max_scan_count attempts. speaker_name and speaker_status are parallel
 * arrays of SSIDs and BSSIDs, rebuilt on each scan result; the item-click handler indexes both
 * with the same position and publishes the choice into PHILIPS_UI statics before moving on.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;
import com.syriren.philips.HCWeSet.util.ScanWifi;
import com.syriren.philips.HCWeSet.util.WifiTool;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment displays UI elements and handles speaker discovery phase during onboarding
 */
public class Philips_DiscoveryFragment extends AbstractSetupFragment {
    private static String TAG = PHILIPS_UI.LOG_TAG;
    private WifiManager wifiManager;
    LayoutInflater inflater;
    ListView unconfiguredListView;
    private MySpeakerDiscoveryListAdapter mAdapter;
    private AnimationDrawable mFrameAnimation;
    private TextView mNextView;
    private TextView mFoundSpeakersView;
    private TextView mFindingSpeakersView;
    private String[] speaker_name;
    private String[] speaker_status;
    List<ScanResult> list;
    /**
     * Static, so its value outlives one fragment instance; onCreateView resets it to 0 before each
     * first scan, and both listener callbacks add to the same count.
     */
    private static int scan_count = 0;
    private static int max_scan_count = 5;
    private ImageView upper;
    private ImageView lower;
    ArrayList<String> stringArrayList;
    ArrayList<String> stringBSSIDArrayList;
    private Context ctx;
    private ImageView anim_img;

    /* This listener is called back from scanwifi
       to handle with scan wifi results */
    ScanWifi.SearchWifiListener DiscoverySearchListener = new ScanWifi.SearchWifiListener() {

        // Receives every scan result, including retries started from inside this listener, so
        // rescans keep coming back here until a speaker is found or the retry limit is reached.
        @Override
        public void onSearchWifiSuccess(List<ScanResult> mwifiScanReslist) {
            list = mwifiScanReslist;
            Log.d(TAG, "discovery onSearchWifiSuccess SSID num=" + list.size());

            // Work moves to the UI thread because the result touches views and the adapter.
            PHILIPS_UI.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    int num_of_speaker = 0;
                    // Fresh lists on each result, so a rescan replaces the previous matches
                    // instead of adding to them; index i in both lists refers to the same network.
                    stringArrayList = new ArrayList<String>();
                    stringBSSIDArrayList = new ArrayList<String>();
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            ScanResult scan_wifi = list.get(i);
                            String find_wf = scan_wifi.SSID;
                            Log.d(TAG, "    scan_wifi pos=" + i + "  find SSID=" + find_wf);

                            // keep only the soft APs of speakers or soundbars
                            if (find_wf.startsWith(PHILIPS_UI.spkeaker_softAP_name_prefix)
                                    && (find_wf.contains(PHILIPS_UI.spkeaker_softAP_name_surfix_bar)
                                    || find_wf.contains(PHILIPS_UI.spkeaker_softAP_name_surfix_spk)
                            )) {
                                num_of_speaker++;
                                stringArrayList.add(find_wf);
                                stringBSSIDArrayList.add(scan_wifi.BSSID);
                                // Once any match is seen, the discovery animation is stopped and
                                // hidden and the two divider lines appear; later matches repeat
                                // this with no further effect.
                                mFrameAnimation.stop();
                                anim_img.setVisibility(View.GONE);
                                upper.setVisibility(View.VISIBLE);
                                lower.setVisibility(View.VISIBLE);
                            }

                        }

                    }

                    if (num_of_speaker == 0) {
                        // With scan_count starting at 0, empty results raise it to 1, 2, 3, 4 and
                        // rescan each time; the fifth empty result makes it 5, which is not below
                        // 5, so FAILED is sent after five scans in all.
                        scan_count = scan_count + 1;
                        if (scan_count < max_scan_count) {
                            Log.w(TAG, "discovery no speaker found retry = " + scan_count);
                            WifiTool.scanWifi(DiscoverySearchListener);
                        } else {
                            Log.e(TAG, "discovery no speaker found retry = " + scan_count + "->done");
                            if (getDelegate() != null) {
                                getDelegate().onEvent(Event.FAILED);
                            }
                        }

                    } else {
                        String displayTest;
                        String displayTest1;
                        // Plural wording for two or more matches, single wording for exactly one.
                        if (num_of_speaker > 1) {
                            displayTest = getActivity().getResources().getString(R.string.setup_discovery_successful_part1);
                            displayTest1 = getActivity().getResources().getString(R.string.setup_discovery_successful_part2);
                        } else {
                            displayTest = getActivity().getResources().getString(R.string.setup_discovery_successful_part1_single);
                            displayTest1 = getActivity().getResources().getString(R.string.setup_discovery_successful_part2_single);
                        }

                        // For three matches the text reads part1, two spaces, 3, two spaces,
                        // part2.
                        mFindingSpeakersView.setText(
                                displayTest + "  " + num_of_speaker + "  " +
                                        displayTest1
                        );

                    }
                    // Runs on every path, so an empty scan also resets the list to no rows; the
                    // adapter gets names and BSSIDs in the same order the item-click handler
                    // expects.
                    speaker_name = stringArrayList.toArray(new String[stringArrayList.size()]);
                    speaker_status = stringBSSIDArrayList.toArray(new String[stringBSSIDArrayList.size()]);
                    mAdapter = new MySpeakerDiscoveryListAdapter(inflater, speaker_name, speaker_status);
                    unconfiguredListView.setAdapter(mAdapter);
                }
            });


        }

        @Override
        public void onSearchWifiFailed(ScanWifi.ErrorType errorType) {
            PHILIPS_UI.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Failures share the counter with empty results, so a mix of both still stops
                    // at max_scan_count attempts.
                    scan_count = scan_count + 1;
                    if (scan_count < max_scan_count) {
                        Log.e(TAG, "discovery onSearchWifiFailed retry = " + scan_count + "->errorType:" + errorType.toString());
                        WifiTool.scanWifi(DiscoverySearchListener);
                    } else {
                        Log.e(TAG, "discovery onSearchWifiFailed, no speaker found retry = " + scan_count);
                        // without location enabled the scan may return no networks at all
                        LocationManager locaMan = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
                        boolean isLocationSettingEnabled = false;
                        try {
                            // Any exception from the provider checks leaves location treated as
                            // disabled.
                            isLocationSettingEnabled = locaMan.isProviderEnabled(LocationManager.GPS_PROVIDER)
                                    || locaMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                        } catch (Exception er) {
                        }
                        // Only "no networks at all" with location off leads to the location screen
                        // (83). Every other final failure ends the same way as an empty scan.
                        if (errorType == ScanWifi.ErrorType.NO_WIFI_FOUND && (!isLocationSettingEnabled)) {
                            Log.w(TAG, "Setup->NO_WIFI_FOUND due to isLocationSettingDisabled");
                            if (getDelegate() != null) {
                                getDelegate().onJumpTo(State.PHILIPS_DISCOVERY_NO_LIST_WIFI_SSID);
                            }
                        } else {
                            if (getDelegate() != null) {
                                getDelegate().onEvent(Event.FAILED);
                            }
                        }

                    }
                }
            });
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-reads the tag on each creation, since the static initializer reads it only once when
        // the class loads.
        TAG = PHILIPS_UI.LOG_TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View rootView = inflater.inflate(R.layout.philips_setup_discovery_test, container, false);
        registerClickListenerForEvent(rootView.findViewById(R.id.imageViewBack), Event.BACK);
        TextView next_btn = (TextView) rootView.findViewById(R.id.Next_text);
        next_btn.setVisibility(View.INVISIBLE);
        upper = (ImageView) rootView.findViewById(R.id.upper_line);
        lower = (ImageView) rootView.findViewById(R.id.lower_line);
        anim_img = ((ImageView) rootView.findViewById(R.id.imageViewSpeakerDiscovering));
        // The view's background must be an AnimationDrawable, otherwise this cast throws.
        mFrameAnimation = (AnimationDrawable) anim_img.getBackground();
        mFrameAnimation.start();
        // Kept for the location check in onSearchWifiFailed, which runs after this method has
        // returned.
        ctx = inflater.getContext();
        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");
        TextView title = (TextView) rootView.findViewById(R.id.textViewSetup);
        title.setTypeface(typeFace);

        typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Bold.otf");
        mFindingSpeakersView = (TextView) rootView.findViewById(R.id.finding_speakers);
        mFindingSpeakersView.setTypeface(typeFace);
        mFindingSpeakersView.setText(R.string.setup_discovery_in_progress);
        mFoundSpeakersView = (TextView) rootView.findViewById(R.id.found_speakers);
        mFoundSpeakersView.setVisibility(View.INVISIBLE);
        // Used only when a speaker is tapped, to check whether Wi-Fi is still on before moving to
        // the next step.
        wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);

        /* start wifi searching */
        list = null;
        // Clears any count left by an earlier discovery so this screen gets the full number of
        // attempts.
        scan_count = 0;
        WifiTool.scanWifi(DiscoverySearchListener);
        unconfiguredListView = (ListView) rootView.findViewById(R.id.listViewSpeakers);
        unconfiguredListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int pos, long id) {
                if (getDelegate() != null) {
                    // pos indexes speaker_name and speaker_status together because both arrays
                    // were filled from the same filtered scan results.
                    getDelegate().onPhilipsDevice(speaker_name[pos]);
                }
                PHILIPS_UI.curConfiging_speaker_BSSID = speaker_status[pos];
                PHILIPS_UI.spkeaker_softAP_name = speaker_name[pos];

                // The scan filter admits only names with the bar or speaker suffix, so any name
                // without the speaker suffix is recorded as BAR.
                if (PHILIPS_UI.spkeaker_softAP_name.contains(PHILIPS_UI.spkeaker_softAP_name_surfix_spk)) {
                    PHILIPS_UI.SPEAKER_TYPE = "SPK";
                } else {
                    PHILIPS_UI.SPEAKER_TYPE = "BAR";
                }

                // With Wi-Fi off the next step cannot proceed, so the user is told and sent back;
                // the toast is shown only when a delegate exists.
                if (wifiManager.isWifiEnabled()) {
                    if (getDelegate() != null) {
                        getDelegate().onEvent(Event.NEXT);
                    }
                } else {
                    if (getDelegate() != null) {
                        Toast.makeText(getActivity(), getString(R.string.strNoWIFI), Toast.LENGTH_LONG).show();
                        getDelegate().onEvent(Event.BACK);
                    }
                }

            }
        });

        mFindingSpeakersView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        // Detaches the scan callback before the fragment leaves its activity, because the callback
        // uses getActivity() and the delegate.
        ScanWifi.clearListener();
        super.onDetach();
        if (null != mFrameAnimation)
            mFrameAnimation.stop();
    }

    /**
     * Builds a new instance each time and ignores the creation context.
     */
    public static class Factory implements AbstractFactory {
        @Override
        public AbstractSetupFragment newInstance(CreationContext context) {
            return new Philips_DiscoveryFragment();
        }
    }
}
