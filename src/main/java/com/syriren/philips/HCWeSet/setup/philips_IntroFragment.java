/*
 * Shows the first setup screen, which offers two actions: start a new speaker setup or go to the
 * home menu. The setup button first checks that Wi-Fi is enabled and that an SSID could be read,
 * and otherwise shows a dialog that leads to the system Wi-Fi settings. On API 23 and above it
 * then makes sure coarse location permission is granted. It records the terms-of-service answer in
 * the shared PHILIPS_UI.CurDevInfo array and tells the delegate either to jump to PHILIPS_INTRO2
 * or to send NEXT. Permission answers return through onRequestPermissionsResult, which routes them
 * by request code to the storage handler or the location handler. A granted location answer
 * resumes the same step through handleNextScreenStep.
 */
package com.syriren.philips.HCWeSet.setup;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.syriren.core.logging.ALog;
import com.syriren.core.logging.LoggingManager;
import com.syriren.philips.HCWeSet.HCWeSetAppSettings;
import com.syriren.philips.HCWeSet.HCWeSetConstants;
import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;
import com.syriren.philips.HCWeSet.util.NetUtil;

import java.net.NetworkInterface;

/**
 * A subclass of {@link AbstractSetupFragment} that shows the setup introduction and starts the setup process
 *
 */
public class philips_IntroFragment extends AbstractSetupFragment {
    private static final String TAG = "hcwst-intro";
    /**
     * Set from the inflater in onCreateView; the click listeners read it for system services, font
     * assets and dialogs, so they rely on onCreateView having run first.
     */
    private Context ctx;

    //*****************************
    //
    // OVERRIDEN
    //
    //*****************************

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.philips_intro, container, false);
        // Assigned before the listeners below are created, because every listener reads ctx.
        ctx = inflater.getContext();
        // set font
        TextView title = (TextView) rootView.findViewById(R.id.textView);
        // The title and the description share the light face; the face is then reloaded as the
        // book face for the two buttons.
        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");
        title.setTypeface(typeFace);

        TextView description = (TextView) rootView.findViewById(R.id.txt_introduction);
        description.setTypeface(typeFace);

        typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Book.otf");

        TextView btn_new_speaker = (TextView) rootView.findViewById(R.id.setup_speaker_new);
        btn_new_speaker.setTypeface(typeFace);

        TextView btn_goto_homer = (TextView) rootView.findViewById(R.id.goto_home_menu);
        btn_goto_homer.setTypeface(typeFace);

        // click event setup
        rootView.findViewById(R.id.setup_speaker_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recorded before any check, so PHILIPS_INTRO is already stored as the previous
                // state even when the Wi-Fi dialog or a permission request stops the flow here.
                PHILIPS_UI.PreviousState = State.PHILIPS_INTRO; // set previos state
                // check if WiFi and location is enabled or not
                WifiManager myWifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
                NetUtil netUtil = new NetUtil(getActivity());
                // Starts false and is not changed in this listener, so the SSID lookup below runs
                // on every click.
                boolean mLocationIsAvailable = false;

                // Stays null when no interface is found or when the lookup throws; a null value
                // forces the Wi-Fi dialog below.
                String mSsid = null;
                if (!mLocationIsAvailable) {
                    try {
                        // A null result means NetUtil found no Wi-Fi or Ethernet interface; this
                        // is only logged, and mSsid keeps its null value.
                        NetworkInterface networkInterface = netUtil.checkFirstWifiOrEthernetInterface();
                        if (networkInterface == null) {
                            ALog.e(TAG,"intro networkInterface == null");
                        } else {
                            WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
                            mSsid = wifiManager.getConnectionInfo().getSSID();
                        }
                    } catch (Exception e) {
                        // Any exception from the lookup is logged and swallowed, and the click
                        // goes on with mSsid still null.
                        ALog.e(TAG, "intro networkInterface error:" + e);
                    }
                }
                // Either condition shows the dialog. For example, if Wi-Fi is enabled but the
                // interface lookup returned null, mSsid is null and the dialog still appears.
                if (myWifiManager.isWifiEnabled() == false || mSsid == null) {

                    //show dialog if user doesn't have any WiFi connection
                    View layout = inflater.inflate(R.layout.philips_dialog, (ViewGroup) rootView.findViewById(R.id.dialog));


                    // Shown right away; the reference is final so the settings button's listener
                    // can dismiss it.
                    final Dialog dialog = new AlertDialog.Builder(ctx)
                            .setView(layout)
                            .show();
                    //set font
                    Typeface type = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Bold.otf");
                    TextView tv = (TextView) layout.findViewById(R.id.title);
                    tv.setTypeface(type);
                    Button btn_setting = (Button) layout.findViewById(R.id.wifisetting);
                    type = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");
                    btn_setting.setTypeface(type);
                    TextView tv1 = (TextView) layout.findViewById(R.id.description);
                    tv1.setTypeface(type);

                    //Go to the WiFi setting
                    btn_setting.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the system Wi-Fi settings and closes the dialog; nothing
                            // resumes on return, so the user has to tap the setup button again.
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });

                } else {

                    // Runtime permission checks apply only from API 23; older versions take the
                    // else branch and proceed directly.
                    if (Build.VERSION.SDK_INT >= 23) {

                        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                            //Permission not granted, so request it
                            if (!shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                ALog.v(TAG, "shouldShowRequestPermissionRationale");
                            }

                            // Requested through the fragment, so the answer arrives in this
                            // fragment's onRequestPermissionsResult under this request code, and
                            // the flow continues from onCoarseLocationPermissionsResult rather
                            // than from here.
                            requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                                    HCWeSetConstants.PERMISSION_REQUEST_ACCESS_COARSE_LOCATION);

                            ALog.v(TAG,"wait ACCESS_COARSE_LOCATION granted");

                        } else {
                            //Permission has already been granted, so proceed with connection

                            if (PHILIPS_UI.App_TOS_accept) {
                                // Writes "yes" into the Pos_TosAccptence slot of the shared device
                                // info and jumps straight to PHILIPS_INTRO2. The else branch
                                // writes "no" and sends NEXT instead, the same steps as
                                // handleNextScreenStep.
                                PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_TosAccptence] = "yes";

                                // Without a delegate the answer is still recorded, but no
                                // navigation happens.
                                if (getDelegate() != null) {
                                    getDelegate().onJumpTo(State.PHILIPS_INTRO2);
                                }

                            } else {
                                PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_TosAccptence] = "no";

                                if (getDelegate() != null) {
                                    getDelegate().onEvent(Event.NEXT);
                                }
                            }
                        }



                    } else {
                        //no permission necessary
                        if (PHILIPS_UI.App_TOS_accept) {
                            // Below API 23 no runtime request is needed, so the same
                            // terms-of-service step runs at once.
                            PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_TosAccptence] = "yes";

                            if (getDelegate() != null) {
                                getDelegate().onJumpTo(State.PHILIPS_INTRO2);
                            }

                        } else {
                            PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_TosAccptence] = "no";

                            if (getDelegate() != null) {
                                getDelegate().onEvent(Event.NEXT);
                            }
                        }
                    }



                }
            }
        });

        // click event setup
        rootView.findViewById(R.id.goto_home_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button checks only whether a Wi-Fi network is available through
                // ConnectivityManager; unlike the setup button, it reads no SSID and asks for no
                // location permission.
                ConnectivityManager mConnectivityManager =((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE));
                NetworkInfo mWifiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // A null NetworkInfo, when the device reports no Wi-Fi network type, is treated
                // the same as an unavailable one and shows the same Wi-Fi dialog.
                if(mWifiNetworkInfo == null || !mWifiNetworkInfo.isAvailable()) {

                    //show dialog if user doesn't have any WiFi connection
                    View layout = inflater.inflate(R.layout.philips_dialog, (ViewGroup) rootView.findViewById(R.id.dialog));


                    final Dialog dialog = new AlertDialog.Builder(ctx)
                            .setView(layout)
                            .show();
                    //set font
                    Typeface type = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Bold.otf");
                    TextView tv = (TextView) layout.findViewById(R.id.title);
                    tv.setTypeface(type);
                    Button btn_setting = (Button) layout.findViewById(R.id.wifisetting);
                    type = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");
                    btn_setting.setTypeface(type);
                    TextView tv1 = (TextView) layout.findViewById(R.id.description);
                    tv1.setTypeface(type);

                    //Go to the WiFi setting
                    btn_setting.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                }
                else
                    getDelegate().onEvent(Event.SKIP);


            }
        });

        // Checked on every view creation. If storage permission is already granted, file logging
        // starts now; otherwise a request is made, and onStoragePermissionsResult starts logging
        // if the user grants it.
        if (HCWeSetAppSettings.instance().isLoggingToFileEnabled()) {
            // check WRITE_STORAGE permission
            if (hasStoragePermission()) {
                ALog.v(TAG, "onCreateView->hasStoragePermission->ok");
                // start logging into file, if requested
                LoggingManager.instance().enableFileLogging();
            } else {
                requestStoragePermission();
            }
        }

        return rootView;
    }



    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Continues after location permission has been granted at runtime, applying the same
     * terms-of-service branching as the click listener: "yes" and a jump to PHILIPS_INTRO2, or
     * "no" and NEXT.
     */
    private void handleNextScreenStep() {
        if (PHILIPS_UI.App_TOS_accept) {
            PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_TosAccptence] = "yes";

            if (getDelegate() != null) {
                getDelegate().onJumpTo(State.PHILIPS_INTRO2);
            }

        } else {
            PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_TosAccptence] = "no";

            if (getDelegate() != null) {
                getDelegate().onEvent(Event.NEXT);
            }
        }
    }

    /**
     * Returns true below API 23 or when the permission is granted. When it is not granted, it
     * returns false and opens the location rationale dialog if
     * shouldShowRequestPermissionRationale returns false; it never requests the permission itself.
     */
    private boolean hasCoarseLocationPermission(){
        boolean ok = true;
        if ( Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                ALog.v(TAG,"hasCoarseLocationPermission->Nope");
                ok=false;
                if (!this.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    ALog.v(TAG,"---shouldShowRequestCoarseLocationRationale->Yep");
                    showCoarseLocationPermissionRationale();
                }
            }
        }
        return ok;

    }

    /**
     * Does nothing below API 23. It is called from the rationale dialog's retry button, and the
     * answer comes back through onRequestPermissionsResult.
     */
    private void requestCoarseLocationPermission(){
        if ( Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    HCWeSetConstants.PERMISSION_REQUEST_ACCESS_COARSE_LOCATION);
            ALog.v(TAG,"hasCoarseLocationPermission->wait for user grant");

        }
    }

    /**
     * on API < 23 -> return true
     * on API >=23 check permission via ContextCompat.checkSelfPermission
     *
     * @return true on API < 23; true on API >=23 if the app has the permission,
     *         else false
     */


    public boolean hasStoragePermission(){
        // Besides returning the result, it opens the storage rationale dialog when the system
        // reports that a rationale should be shown; it does not request the permission itself.
        boolean ok = true;
        if ( Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                ALog.v(TAG,"hasStoragePermission->Nope");
                ok = false;
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ALog.v(TAG,"---shouldShowRequestPermissionRationale->Yep");
                    showStoragePermissionRationale();
                }

            }
        }
        return ok;
    }

    /**
     * Does nothing below API 23, where hasStoragePermission already returns true. The answer is
     * routed back under PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE to onStoragePermissionsResult.
     */
    public void requestStoragePermission(){
        if ( Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    HCWeSetConstants.PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);
            ALog.v(TAG,"hasStoragePermission->wait for user grant");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ALog.d(TAG, "onRequestPermissionsResult:" + requestCode);
        // Routes by the request code passed to requestPermissions; any other code matches neither
        // case and is ignored.
        switch (requestCode) {
            case HCWeSetConstants.PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE: {
               onStoragePermissionsResult(requestCode, permissions, grantResults);
                return;
            }
            case HCWeSetConstants.PERMISSION_REQUEST_ACCESS_COARSE_LOCATION: {
              onCoarseLocationPermissionsResult(requestCode, permissions, grantResults);
                return;

            }
        }
    }

   private void onStoragePermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {

       // Each request here asks for exactly one permission, so exactly one result is expected. An
       // empty array, such as from an interrupted request, counts as a denial.
       if (grantResults.length == 1 &&
               grantResults[0] == PackageManager.PERMISSION_GRANTED) {
           ALog.v(TAG, "onResult->WRITE_EXTERNAL_STORAGE->StartLogging");
           Toast toast = Toast.makeText(getActivity(), "Good boy/girl!", Toast.LENGTH_SHORT);
           toast.show();
           // Logging starts only after a grant; a denial leaves file logging off.
           LoggingManager.instance().enableFileLogging();
       } else {
           ALog.v(TAG, "WRITE_EXTERNAL_STORAGE permission was NOT granted.");
           // After a denial, if the system still offers a rationale, the dialog with a retry
           // button is shown. If it does not, as after the user chose not to be asked again, the
           // dialog pointing to the app settings is shown.
           if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
               ALog.v(TAG, "shouldShowRequestPermissionRationale->Yep");
               showStoragePermissionRationale();
           } else {
               ALog.v(TAG, "shouldShowRequestPermissionRationale->Nope->X");
               showRationalWhenStoragePermissionDisabled();
           }
       }
   }

    private void onCoarseLocationPermissionsResult(int requestCode,
                                            @NonNull String permissions[], @NonNull int[] grantResults) {
        if (grantResults.length == 1 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ALog.v(TAG, "onResult->COARSE_LOCATION->OK");
            // A grant resumes the step the setup click was waiting for, so the user does not need
            // to tap again.
            handleNextScreenStep();
        } else {
            ALog.v(TAG,"onResult->COARSE_LOCATION->NOT granted.");
            // Same split as for storage: a rationale dialog with retry, or a dialog leading to the
            // app settings when the system will no longer prompt.
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ALog.v(TAG, "showCoarseLocationPermissionRationale->Yep");
                showCoarseLocationPermissionRationale();
            } else {
                ALog.v(TAG, "showCoarseLocationPermissionRationale->Nope->X");
                showRationaleWhenCoarseLocationPermissionDisabled();
            }
        }

    }

    /**
     * The "im sure" button only closes the dialog; the retry button calls requestStoragePermission
     * again, and that result goes back through onStoragePermissionsResult.
     */
    private void showStoragePermissionRationale(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.rational_permission_storage_text))
                .setTitle(getString(R.string.rational_permission_denied_title))
                .setPositiveButton(getString(R.string.rational_permission_im_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // nothing to do
                    }
                })
                .setNegativeButton(getString(R.string.rational_permission_retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        requestStoragePermission();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();


    }

    /**
     * Its retry button re-requests location permission, and a later grant moves on to the next
     * screen through onCoarseLocationPermissionsResult.
     */
    private void showCoarseLocationPermissionRationale(){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.rational_permission_coarse_location_text))
                .setTitle(getString(R.string.rational_permission_denied_title))
                .setPositiveButton(getString(R.string.rational_permission_im_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // nothing to do
                    }
                })
                .setNegativeButton(getString(R.string.rational_permission_retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                       requestCoarseLocationPermission();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();


    }

    /**
     * Shown when the system will no longer display the permission prompt, so the permission has to
     * be turned on from the app's details screen in system settings.
     */
    private void showRationalWhenStoragePermissionDisabled(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.rational_permission_storage_when_disabled_text))
                .setTitle(getString(R.string.rational_permission_disabled_title))
                .setPositiveButton(getString(R.string.rational_permission_open_app_info), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // ACTION_APPLICATION_DETAILS_SETTINGS expects a "package" scheme URI that
                        // carries this app's package name.
                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.strCancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // nothing to do
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();



    }

    /**
     * The location counterpart of the storage dialog above: its positive button opens this app's
     * details screen, and cancel does nothing.
     */
    private void showRationaleWhenCoarseLocationPermissionDisabled(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.rational_permission_coarse_location_when_disabled_text))
                .setTitle(getString(R.string.rational_permission_disabled_title))
                .setPositiveButton(getString(R.string.rational_permission_open_app_info), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.strCancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // nothing to do
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }


    /**
     * newInstance ignores the creation context and returns a new fragment on every call.
     */
    public static class Factory implements AbstractSetupFragment.AbstractFactory {

        @Override
        public AbstractSetupFragment newInstance(CreationContext context) {
            return new philips_IntroFragment();
        }
    }


}
