/*
 * Lets the user pick a wireless or wired connection during setup and stores the choice in the
 * static PHILIPS_UI.conType before telling the delegate. Wired always proceeds with SKIP. Wireless
 * proceeds with NEXT only once coarse location is granted on API 23+, and otherwise starts a
 * runtime permission request. When the grant comes back, onCoarseLocationPermissionsResult only
 * logs it, so the user must tap wireless again. A denial opens one of two dialogs: a retry prompt,
 * or, when the system will no longer show the rationale, a shortcut to this app's settings page.
 */
package com.syriren.philips.HCWeSet.setup;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syriren.core.logging.ALog;
import com.syriren.philips.HCWeSet.HCWeSetConstants;
import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;

public class PhilipsConTypeFragment extends AbstractSetupFragment
{
    /**
     * Shared log tag from PHILIPS_UI, so these messages group with the rest of the setup logs.
     */
    private static String TAG = PHILIPS_UI.LOG_TAG;
    private MyNetTypeListAdapter NetTypeAdapter;
    private Context ctx;
    private ListView mNetTypeList;
    private TextView view;

    public static class Factory implements AbstractSetupFragment.AbstractFactory
    {
        public AbstractSetupFragment newInstance(CreationContext creation)
        {
            PhilipsConTypeFragment NetWorkFrag = new PhilipsConTypeFragment();
            return NetWorkFrag;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.philips_network_type, container, false);

        ctx = inflater.getContext();
        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");
        TextView title = (TextView) rootView.findViewById(R.id.textViewSetup);
        title.setTypeface(typeFace);
        TextView details = (TextView) rootView.findViewById(R.id.textView_network_descption);
        details.setTypeface(typeFace);


        final TextView widelesstv = (TextView) rootView.findViewById(R.id.btn_wireless);
        final TextView wiredtv = (TextView) rootView.findViewById(R.id.btn_wired);

        typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Book.otf");
        widelesstv.setTypeface(typeFace);
        wiredtv.setTypeface(typeFace);

        typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Bold.otf");
        TextView text_title = (TextView) rootView.findViewById(R.id.textView_intro1);
        text_title.setTypeface(typeFace);

        // The back image sends BACK through the base-class helper.
        registerClickListenerForEvent(rootView.findViewById(R.id.imageViewBack), Event.BACK);

        widelesstv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  // On devices below API 23 the check always passes, so a tap proceeds at once. On
                  // newer devices a missing permission only starts the request, and this tap does
                  // not advance.
                  if(!hasCoarseLocationPermission())
                  {
                      ALog.v(TAG,"Onclick->btn_wireless->NotOk");
                      requestCoarseLocationPermission();
                  }
                  else
                  {
                      // The type is stored before the event so it is already set when the delegate
                      // handles NEXT.
                      PHILIPS_UI.conType = PHILIPS_UI.net_con_type.CON_TYPE_WIRELESS;
                      if (getDelegate() != null)
                      {
                          getDelegate().onEvent(Event.NEXT);
                      }
                  }
             }
        });

        wiredtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wired needs no permission and raises SKIP rather than NEXT.
                PHILIPS_UI.conType = PHILIPS_UI.net_con_type.CON_TYPE_WIRED;

                if (getDelegate() != null)
                {
                    getDelegate().onEvent(Event.SKIP);
                }
            }
        });

        // Called with null each time the view is created, before any choice is made.
        PHILIPS_UI.send_network_bind(null);

        return rootView;
    }

    /**
     * Returns true below API 23, because runtime permissions begin at API 23 (M) and earlier
     * versions grant them at install.
     */
    private boolean hasCoarseLocationPermission()
    {
        boolean hasPermissions = true;
        if ((Build.VERSION.SDK_INT >= 23) &&
                (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
        {
            ALog.v(TAG,"hasCoarseLocationPermission->Nope");
            hasPermissions = false;
        }
        return hasPermissions;
    }

    private void requestCoarseLocationPermission()
    {
        // Requests are only made on M and later. Below M, hasCoarseLocationPermission already
        // returns true, so this is never reached there. The answer arrives later in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, HCWeSetConstants.PERMISSION_REQUEST_ACCESS_COARSE_LOCATION);
            ALog.v(TAG,"hasCoarseLocationPermission->wait for user grant");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ALog.d(TAG, "onRequestPermissionsResult:" + requestCode);
        // Only the coarse-location request code is handled; other codes stop after the super call.
        switch (requestCode)
        {
            case HCWeSetConstants.PERMISSION_REQUEST_ACCESS_COARSE_LOCATION:
                onCoarseLocationPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void onCoarseLocationPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Exactly one result equal to PERMISSION_GRANTED counts as a grant. An empty array, which
        // occurs when the request is interrupted, falls into the denial branch and opens a dialog.
        if ((grantResults.length == 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
        {
            ALog.v(TAG,"onResult->COARSE_LOCATION->OK");
        }
        else
        {
            ALog.v(TAG,"onResult->COARSE_LOCATION->NOT granted.");
            // This returns true after an ordinary denial, which leads to the retry dialog. It
            // returns false once the user has chosen not to be asked again, where another request
            // would not show a prompt, so the settings dialog is shown instead.
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION))
            {
                ALog.v(TAG,"showCoarseLocationPermissionRationale->Yep");
                showCoarseLocationPermissionRationale();
            }
            else
            {
                ALog.v(TAG,"showCoarseLocationPermissionRationale->Nope->X");
                showRationaleWhenCoarseLocationPermissionDisabled();
            }
        }
    }

    private void showCoarseLocationPermissionRationale()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.rational_permission_coarse_location_text))
                .setTitle(getString(R.string.rational_permission_denied_title))
                .setPositiveButton
                        (getString(R.string.rational_permission_im_sure), new DialogInterface.OnClickListener()
                        {
                            // The confirm button only dismisses the dialog and leaves the user on
                            // this screen without a wireless choice.
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                .setNegativeButton(getString(R.string.rational_permission_retry), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id) {
                        // Retry asks again, and the answer comes back through
                        // onRequestPermissionsResult, so denying again reopens one of the two
                        // dialogs.
                        requestCoarseLocationPermission();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void showRationaleWhenCoarseLocationPermissionDisabled()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.rational_permission_coarse_location_when_disabled_text))
                .setTitle(getString(R.string.rational_permission_disabled_title))
                .setPositiveButton
                        (getString(R.string.rational_permission_open_app_info), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Opens the system details page for this app's package, where the
                                // permission can be turned on by hand. Back on this screen, the
                                // next wireless tap checks the permission again.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        })
                .setNegativeButton(getString(R.string.strCancel), new DialogInterface.OnClickListener() {
                    // Cancel only dismisses the dialog; nothing is stored and no event is sent.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
