/*
 * Builds the app's left slide-out menu, a list of titles with matching icons. A tap closes the
 * menu, then picks a destination by comparing the tapped title with the localized strings.
 * Destinations go through the delegate, either as a jump to a SetupActivity state or as a NEXT or
 * SETUP event. The two web entries first store a URL and title in static fields of PHILIPS_UI.
 * Both speaker entries first check that Wi-Fi is on, and if it isn't they show a dialog with a
 * button to the system Wi-Fi settings.
 */
package com.syriren.philips.HCWeSet.slide_lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.AbstractSetupFragment;
import com.syriren.philips.HCWeSet.setup.Event;
import com.syriren.philips.HCWeSet.setup.MyomeMenuListAdapter;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;

public class MenuLeftFragment extends AbstractSetupFragment {
    private ListView mMenuList;
    private MyomeMenuListAdapter menuAdapter;
    private View mView;
    private Context ctx;
    /**
     * The flag adds the cast groups title and its icon, and it also raises both array sizes from 8
     * to 9; the size and the number of fills must change together, or the arrays overflow or keep
     * empty slots.
     */
    private final Boolean ENABLE_MULTIROOM_MENU = true;

    private static String TAG = PHILIPS_UI.LOG_TAG;

    /**
     * This fragment only reads curSlideMenu; onItemClick calls it with no null check, so the
     * owning code has to assign it before the list can be tapped.
     */
    public  static  SlidingMenu curSlideMenu = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.philips_play_home_slide_menu, container, false);

        ctx = inflater.getContext();

        // now create the simple list
        // to update by using our text and item icons
        int desiredMenuLength = 8;
        // With the flag on there are 9 slots: Home, two speaker entries, cast groups, then five
        // help entries, so pos ends at 9 after each fill.
        if (ENABLE_MULTIROOM_MENU) desiredMenuLength = 9;
        String[] menuHelp = new String[desiredMenuLength];
        // Fill up list
        int[] img_icon = new int[desiredMenuLength];
        int pos = 0;
        menuHelp[pos++] = getString(R.string.StrHome);
        //Speaker
        menuHelp[pos++] = getString(R.string.strMySpeakers);
        menuHelp[pos++] = getString(R.string.strAddNewSpeakers);
        if (ENABLE_MULTIROOM_MENU) menuHelp[pos++] = getString(R.string.strGoogleCastGroups);
        //Help
        menuHelp[pos++] = getString(R.string.strGoogleCastApps);
        menuHelp[pos++] = getString(R.string.strLearnCast);
        menuHelp[pos++] = getString(R.string.strLearnSpotify);
        menuHelp[pos++] = getString(R.string.strHelpFeedback);
        menuHelp[pos++] = getString(R.string.strAbout);

        // pos starts over so each icon lands in the same slot as its title; the adapter gets both
        // arrays, so title i is shown with icon i.
        pos = 0;
        //Home
        img_icon[pos++] = R.drawable.hamburger_menu_home_icon;
        //Speaker
        img_icon[pos++] = R.drawable.hamburger_menu_speakers_icon;
        img_icon[pos++] = R.drawable.hamburger_menu_speaker_plus_icon;
        if (ENABLE_MULTIROOM_MENU) img_icon[pos++] = R.drawable.hamburger_menu_speakers_icon;
        //Help
        img_icon[pos++] = R.drawable.hamburger_menu_appgrid_icon;
        img_icon[pos++] = R.drawable.hamburger_menu_learn_icon;
        img_icon[pos++] = R.drawable.hamburger_menu_learn_icon;
        img_icon[pos++] = R.drawable.hamburger_menu_question_icon;
        img_icon[pos++] = R.drawable.hamburger_menu_aboutinfo_icon;

        // Connect some menulist object
        mMenuList = (ListView) mView.findViewById(R.id.listViewHomeMenu);
        menuAdapter = new MyomeMenuListAdapter(inflater, menuHelp, img_icon);
        mMenuList.setAdapter(menuAdapter);

        // Handle menu item selection

        final LayoutInflater finalInflater = inflater;
        // Routing compares titles, not positions, so adding or removing entries doesn't shift the
        // handlers. If two strings were equal, the first matching branch would always win.
        mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The menu is closed first for every tap, even Home and unknown titles.
                curSlideMenu.showContent(true);
                String titleOfSelectedMenuItem     = (String)menuAdapter.getItem(pos);

                if (titleOfSelectedMenuItem.equals(getString(R.string.StrHome))) {
                    // Home: nothing to do besides closing the menu
                }
                // Check whether wifi is enabled on the smartphone
                else if (titleOfSelectedMenuItem.equals(getString(R.string.strMySpeakers))) {
                    // Only whether the Wi-Fi radio is enabled is checked, not whether the phone is
                    // joined to a network.
                    WifiManager myWifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
                    if (myWifiManager.isWifiEnabled()) {
                        if (getDelegate() != null)
                            getDelegate().onJumpTo(State.PHILIPS_CONNECTED_SPEAKER_LIST);
                    }else{
                        //wifi is disabled create a dialog to ask user to turn on his wifi.
                        View layout = finalInflater.inflate(R.layout.philips_dialog,
                                (ViewGroup) mView.findViewById(R.id.dialog));

                        // create dialog
                        final Dialog dialog;
                        // show() both builds and displays the dialog, and the result is kept so
                        // the settings button can close it.
                        dialog = new AlertDialog.Builder(ctx)
                                .setView(layout)
                                .show();

                        //set title
                        Typeface type = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Bold.otf");
                        TextView tv = (TextView) layout.findViewById(R.id.title);
                        tv.setTypeface(type);

                        //set setting button
                        Button btn_setting = (Button) layout.findViewById(R.id.wifisetting);
                        type = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");
                        btn_setting.setTypeface(type);

                        //open description text
                        TextView tv1 = (TextView) layout.findViewById(R.id.description);
                        tv1.setTypeface(type);

                        btn_setting.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the system Wi-Fi settings and closes the dialog, so the
                                // menu is free again when the user returns.
                                Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                startActivity(i);
                                dialog.dismiss();
                            }
                        });

                    }
                    // Check whether add a new speaker is selected
                } else if (titleOfSelectedMenuItem.equals(getString(R.string.strAddNewSpeakers))) {
                    // Check whether wifi is enabled
                    WifiManager myWifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
                    if (myWifiManager.isWifiEnabled()) {
                        // PreviousState is set to the home state before either route is taken,
                        // whether the user goes to setup or to the terms screen.
                        PHILIPS_UI.PreviousState = State.PHILIPS_PLAY_HOME;
                        // If the terms were already accepted, the SETUP event starts setup at
                        // once; if not, the user is sent to the terms screen first.
                        if (PHILIPS_UI.App_TOS_accept) {
                            if (getDelegate() != null) {
                                getDelegate().onEvent(Event.SETUP);
                            }
                        } else {
                            if (getDelegate() != null) {
                                // Show TOS and certificate here
                                getDelegate().onJumpTo(State.TERMS_AND_CONDITIONS);
                            }
                        }
                    } else {
                        //wifi is disabled create a dialog to ask user to turn on his wifi.
                        View layout = finalInflater.inflate(R.layout.philips_dialog,
                                (ViewGroup) mView.findViewById(R.id.dialog));

                        // create dialog
                        final Dialog dialog;
                        // This dialog matches the one in the My Speakers branch; the same layout
                        // ids and fonts are used in both places.
                        dialog = new AlertDialog.Builder(ctx)
                                .setView(layout)
                                .show();

                        //set title
                        Typeface type = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Bold.otf");
                        TextView tv = (TextView) layout.findViewById(R.id.title);
                        tv.setTypeface(type);

                        //set setting button
                        Button btn_setting = (Button) layout.findViewById(R.id.wifisetting);
                        type = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");
                        btn_setting.setTypeface(type);

                        //open description text
                        TextView tv1 = (TextView) layout.findViewById(R.id.description);
                        tv1.setTypeface(type);

                        btn_setting.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                startActivity(i);
                                dialog.dismiss();
                            }
                        });
                    }
                }  else if (titleOfSelectedMenuItem.equals(getString(R.string.strGoogleCastGroups))) {
                    if (getDelegate() != null)
                        getDelegate().onJumpTo(State.PHILIPS_GOOGLE_CAST_GROUPS);
                }  else if (titleOfSelectedMenuItem.equals(getString(R.string.strGoogleCastApps))) {
                    // The two web entries are the only ones that set Web_URL and Web_Title, and
                    // both fire the same NEXT event, so these static fields are all that tells
                    // them apart.
                    PHILIPS_UI.Web_URL = "http://www.google.com/cast/apps/?device=audio&partner=Philips&webview=true";
                    PHILIPS_UI.Web_Title = getString(R.string.strGoogleCastApps);
                    if (getDelegate() != null)
                        getDelegate().onEvent(Event.NEXT);
                } else if (titleOfSelectedMenuItem.equals(getString(R.string.strLearnCast))) {
                    PHILIPS_UI.Web_URL = "http://www.google.com/cast/learn/audio";
                    // The stored title is strGoogleTutorial, not the menu label strLearnCast used
                    // for matching.
                    PHILIPS_UI.Web_Title = getString(R.string.strGoogleTutorial);
                    if (getDelegate() != null)
                        getDelegate().onEvent(Event.NEXT);
                } else if (titleOfSelectedMenuItem.equals(getString(R.string.strLearnSpotify))) {
                    if (getDelegate() != null)
                        getDelegate().onJumpTo(State.PHILIPS_SPOTIFY_TUTORIAL);
                } else if (titleOfSelectedMenuItem.equals(getString(R.string.strHelpFeedback))) {
                    if (getDelegate() != null)
                        getDelegate().onJumpTo(State.PHILIPS_HELP_FEEDBACK);
                } else if (titleOfSelectedMenuItem.equals(getString(R.string.strAbout))) {
                    if (getDelegate() != null)
                        getDelegate().onJumpTo(State.PHILIPS_HOME_SETTING);
                }
                else {
                    // This line is reached only when the adapter returns a title that matches none
                    // of the strings above.
                    Log.i(TAG, "MenuLeft-> Menu item not known");
                }
            }
        });

        return mView;
    }

}
