/*
 * Builds a developer-options screen with two list rows: one mails the log file and, after the user
 * comes back, offers to delete it and restart file logging; the other throws a deliberate crash
 * when the app settings have crash reporting on, or shows an explanatory dialog otherwise.
 * onCreateView builds parallel title, subtitle and type arrays, hands them to the list adapter,
 * and dispatches row taps by position. The mail row sets mLaunchedMailIntent so the next onResume
 * shows the delete prompt once. The back button forwards Event.BACK to the delegate.
 */
package com.syriren.philips.HCWeSet.setup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syriren.core.logging.LoggingManager;
import com.syriren.philips.HCWeSet.HCWeSetAppSettings;
import com.syriren.philips.HCWeSet.R;

import java.util.ArrayList;
import java.util.List;

public class PhilipsDeveloperOptionsFragment extends AbstractSetupFragment
{
    private static final String TAG = "DevOpt";
    /**
     * Captured from the inflater in onCreateView; the dialog helpers and the mail call use it, so
     * they can only run after the view has been created.
     */
    private Context ctx;
    private ListView mSettingsListView;
    private ListViewAdapterSettings mSettingsListAdapter;

    /**
     * Set when the mail row is tapped and cleared in onResume right after the delete prompt is
     * shown, so coming back from the mail screen prompts once and later resumes do not.
     */
    private boolean mLaunchedMailIntent;

    public PhilipsDeveloperOptionsFragment()
    {
        super();
        this.mLaunchedMailIntent = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_philips_settings_list_dev_options, container, false);

        this.ctx = inflater.getContext();

        //=== Title ===
        Typeface typeFace = Typeface.createFromAsset(this.ctx.getAssets(), "fonts/CentraleSans-Light.otf");
        TextView tv = (TextView) rootView.findViewById(R.id.textView15);
        tv.setTypeface(typeFace);
        String str = "Developer Options";
        tv.setText(str);

        View back_btn = rootView.findViewById(R.id.imageViewBack);
        back_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With no delegate attached the null check below turns the tap into a no-op.
                assert(getDelegate() != null);

                if (getDelegate() != null)
                {
                    getDelegate().onEvent(Event.BACK);
                }
            }
        });

        // The three lists are parallel: index i of each describes row i. Their order must match
        // the case numbers in the click listener below (0 is mail logs, 1 is the crash test).
        List<String> setupItemTitlesList = new ArrayList<>();
        List<String> setupItemTextsList = new ArrayList<>();
        List<Integer> setupItemTypeList = new ArrayList<>();

        setupItemTitlesList.add("Send logs by mail");
        // The size is read once, when the view is created, so the subtitle is not refreshed until
        // the view is rebuilt.
        setupItemTextsList.add("Current file size: " + LoggingManager.instance().getLogFileSizePrettyString());
        setupItemTypeList.add(1);

        setupItemTitlesList.add("Test Fabric Crashlytics");
        setupItemTextsList.add("Generate a fake crash");
        setupItemTypeList.add(1);

        // Because the array passed to toArray is already the right size, the list is copied into
        // it and that same array is returned.
        String[] setup_item_titles = new String[setupItemTitlesList.size()];
        setup_item_titles = setupItemTitlesList.toArray(setup_item_titles);

        String[] setup_item_text = new String[setupItemTextsList.size()];
        setup_item_text = setupItemTextsList.toArray(setup_item_text);

        // The adapter takes a primitive int array, so the boxed list is unboxed element by
        // element.
        int[] setting_item_types =  this.integerArrayListToInt(setupItemTypeList);

        mSettingsListView = (ListView) rootView.findViewById(R.id.list_view_developer_options);
        mSettingsListAdapter = new ListViewAdapterSettings(inflater, setup_item_titles, setup_item_text, setting_item_types);
        mSettingsListView.setAdapter(mSettingsListAdapter);
        mSettingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
            {
                assert (getDelegate() != null);

                // Positions follow the insertion order above; any other position falls to default
                // and does nothing.
                switch(pos)
                {
                    case 0:
                        // Set before the mail is launched, so that onResume, which runs when the
                        // user returns from the mail screen, knows to offer deletion.
                        mLaunchedMailIntent = true;
                        LoggingManager.instance().sendMailWithLogFile(ctx);
                        // Clearing the choices and unchecking the selected position leaves the
                        // tapped row unhighlighted.
                        mSettingsListView.clearChoices();
                        mSettingsListView.setItemChecked(mSettingsListView.getSelectedItemPosition(), false);
                        break;

                    case 1:

                        if (HCWeSetAppSettings.instance().useFabricCrashlytics())
                        {
                            showFabricCrashlyticsTestDialog();
                        }
                        else
                        {
                            showFabricCrashlyticsDisabledDialog();
                        }

                        break;

                    default:

                        break;
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // onResume runs on every return to the fragment, but the prompt is shown only after a mail
        // launch; resetting the flag stops it from repeating.
        if(mLaunchedMailIntent)
        {
            showDelLogFileAlert();
            mLaunchedMailIntent = false;
        }
    }

    /**
     * The log file is deleted and file logging re-enabled only in the OK handler, in that order,
     * so later entries go to a fresh file. Cancelling the dialog without pressing OK leaves the
     * file in place.
     */
    public void showDelLogFileAlert()
    {
        AlertDialog alertDialog = new AlertDialog.Builder(ctx).create();
        alertDialog.setTitle("Log File");
        alertDialog.setMessage("Mail should have been generated and sent.\nThe app will now delete the current log file.");
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                LoggingManager.instance().deleteLogFile();
                LoggingManager.instance().enableFileLogging();
                dialog.dismiss();
            }
        });

        alertDialog.show();
    }


    /**
     * Yes throws a RuntimeException from the click handler on the UI thread, which ends the
     * process so the crash reporter has something to record; No only closes the dialog.
     */
    private void showFabricCrashlyticsTestDialog()
    {
        AlertDialog.Builder diaglogBuilder = new AlertDialog.Builder(ctx);
        diaglogBuilder.setMessage("Perform fake crash?");
        diaglogBuilder.setTitle("Test Fabric Crashlytics");

        diaglogBuilder.setPositiveButton
        (
            "Yes",
            new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    throw new RuntimeException("This is a user-intentional-crash to test Crashlytics");
                }
            }
        );

        diaglogBuilder.setNegativeButton
                (
                        "No",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                return;
                            }
                        }
                );

        AlertDialog dialog = diaglogBuilder.create();
        dialog.show();
    }

    /**
     * Throws on every call; the (View) parameter is the signature Android uses for click handlers
     * named in a layout.
     */
    public void forceCrash(View view) {
        throw new RuntimeException("This is a crash");
    }

    /**
     * Shown when the app settings report crash reporting off. The dialog has no buttons, so it
     * closes only by being cancelled.
     */
    private void showFabricCrashlyticsDisabledDialog()
    {
        AlertDialog.Builder diaglogBuilder = new AlertDialog.Builder(ctx);
        diaglogBuilder.setMessage("Cannot test Fabric CrashLytics as it is not enabled in this build");
        diaglogBuilder.setTitle("Cannot Test Fabric Crashlytics");

        AlertDialog dialog = diaglogBuilder.create();
        dialog.show();
    }

    /**
     * Copies by index into a new array of the same length; a null element would throw a
     * NullPointerException when unboxed.
     */
    private int[] integerArrayListToInt(List<Integer> anIntList)
    {
        int[] intArray = new int[anIntList.size()];

        for(int i = 0; i < intArray.length; i++)
        {
            // Unboxing integer getting int from Integer class
            intArray[i] = anIntList.get(i);
        }

        return intArray;
    }

    /**
     * Ignores the creation context and returns a new fragment on each call.
     */
    public static class Factory implements AbstractFactory
    {
        @Override
        public AbstractSetupFragment newInstance(CreationContext _ctx) {
            return new PhilipsDeveloperOptionsFragment();
        }
    }
}
