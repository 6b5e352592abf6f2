/*
 * Builds the home screen of the setup flow as a fragment that hosts a sliding side menu, with
 * tiles that open music apps. A SlidingActivityHelper owns the SlidingMenu and every
 * SlidingActivityBase method here forwards to it. onCreateView creates that helper first, then
 * inflates the home layout as the content above the menu, and then fills a left-menu frame behind
 * it with a MenuLeftFragment through the activity's fragment manager. Each app tile launches its
 * installed app or falls back to that app's store listing, and PHILIPS_UI.COUNTRY changes what two
 * of the tiles do. onDetach replaces the first child of the activity's content root with a fresh
 * setup layout and clears the menu reference shared with MenuLeftFragment.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;
import com.syriren.philips.HCWeSet.slide_lib.MenuLeftFragment;
import com.syriren.philips.HCWeSet.slide_lib.SlidingMenu;
import com.syriren.philips.HCWeSet.slide_lib.app.SlidingActivityBase;
import com.syriren.philips.HCWeSet.slide_lib.app.SlidingActivityHelper;

import java.util.ArrayList;
import java.util.List;

public class hambergerMenuFragment extends AbstractSetupFragment implements SlidingActivityBase {

    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * Owns the sliding menu; it is created at the start of onCreateView, and every menu method
     * below dereferences it, so none of them may run before that.
     */
    private SlidingActivityHelper mHelper;
    ViewGroup container;
    LayoutInflater inflater;
    View rootView;
    /**
     * Menu cached right after the helper's onCreate; it is handed to MenuLeftFragment through a
     * static field and read by isMennuShowing and closeLeftMenu.
     */
    private SlidingMenu curSlideMenu = null;

    /**
     * Context taken from the inflater, read later by the tile click listeners to reach the package
     * manager and by the font loading.
     */
    private Context ctx;

    private ImageView iv_spotify;
    private ImageView iv_googleplaymusic;
    private ImageView iv_tunein;
    private ImageView iv_pandora_deezer;
    private ImageView iv_iheartradio;
    private ImageView iv_rdio;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PHILIPS_UI.send_network_bind(null);

        this.inflater = inflater;
        this.container = container;

        // The helper gets the activity, this fragment's inflater and its container so it can build
        // the sliding layout; its onCreate must come before getSlidingMenu on the next call.
        mHelper = new SlidingActivityHelper(getActivity(), inflater, container);
        mHelper.onCreate(savedInstanceState);

        curSlideMenu = getSlidingMenu();

        // Inflates the home layout and stores it in rootView through the setContentView overloads;
        // every rootView.findViewById below depends on this having run first.
        setContentView(R.layout.philips_play_home_close);

        // Runs after curSlideMenu is assigned, so MenuLeftFragment receives the menu that
        // getSlidingMenu just returned.
        initRightMenu();

        rootView.findViewById(R.id.imageViewMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLeftMenu();
            }
        });

        rootView.findViewById(R.id.imageViewPlus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                assert (getDelegate() != null);
                // Records the home state as the one to come back to, and only then lets the
                // delegate handle the SETUP event.
                PHILIPS_UI.PreviousState = State.PHILIPS_PLAY_HOME;
                getDelegate().onEvent(Event.SETUP);
            }
        });

        ctx = ((LayoutInflater) inflater).getContext();

        iv_googleplaymusic = (ImageView)rootView.findViewById(R.id.google_play_music);
        iv_googleplaymusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageManager pm = ctx.getPackageManager();
                Intent LaunchIntent = new Intent();
                LaunchIntent = pm.getLaunchIntentForPackage("com.google.android.music");
                if (LaunchIntent != null) {
                    startActivity(LaunchIntent);
                } else {
                    try {
                        Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.google.android.music"));
                        startActivity(localIntent);
                    } catch (android.content.ActivityNotFoundException anfe) {
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.music"));
                        startActivity(webIntent);
                    }
                }
            }
        });

        iv_tunein = (ImageView)rootView.findViewById(R.id.tune_in);
        iv_tunein.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageManager pm = ctx.getPackageManager();
                Intent LaunchIntent = new Intent();
                LaunchIntent = pm.getLaunchIntentForPackage("tunein.player");
                if (LaunchIntent != null) {
                    startActivity(LaunchIntent);
                } else {
                    try {
                        Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=tunein.player"));
                        startActivity(localIntent);
                    } catch (android.content.ActivityNotFoundException anfe) {
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=tunein.player"));
                        startActivity(webIntent);
                    }
                }
            }
        });

        iv_spotify = (ImageView)rootView.findViewById(R.id.spotify);
        iv_spotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageManager pm = ctx.getPackageManager();
                Intent LaunchIntent = new Intent();
                LaunchIntent = pm.getLaunchIntentForPackage("com.spotify.music");
                if (LaunchIntent != null) {
                    startActivity(LaunchIntent);
                } else {
                    try {
                        Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.spotify.music"));
                        startActivity(localIntent);
                    } catch (android.content.ActivityNotFoundException anfe) {
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.spotify.music"));
                        startActivity(webIntent);
                    }
                }
            }
        });

        iv_pandora_deezer = (ImageView)rootView.findViewById(R.id.pandora);
        // With the US country code this tile keeps its layout image and opens one package; with
        // any other code its image is swapped below and it opens a different package.
        if (PHILIPS_UI.COUNTRY.equals("US")) {
            iv_pandora_deezer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PackageManager pm = ctx.getPackageManager();
                    Intent LaunchIntent = new Intent();
                    LaunchIntent = pm.getLaunchIntentForPackage("com.pandora.android");
                    if (LaunchIntent != null) {
                        startActivity(LaunchIntent);
                    } else {
                        try {
                            Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.pandora.android"));
                            startActivity(localIntent);
                        } catch (android.content.ActivityNotFoundException anfe) {
                            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.pandora.android"));
                            startActivity(webIntent);
                        }
                    }
                }
            });
        } else {
            // The image swap happens only on this branch, so the layout's default image is the one
            // shown for the US.
            iv_pandora_deezer.setImageResource(R.drawable.home_menu_row_deezer_app_icon);
            iv_pandora_deezer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PackageManager pm = ctx.getPackageManager();
                    Intent LaunchIntent = new Intent();
                    LaunchIntent = pm.getLaunchIntentForPackage("deezer.android.app");
                    if (LaunchIntent != null) {
                        startActivity(LaunchIntent);
                    } else {
                        try {
                            Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=deezer.android.app"));
                            startActivity(localIntent);
                        } catch (android.content.ActivityNotFoundException anfe) {
                            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=deezer.android.app"));
                            startActivity(webIntent);
                        }
                    }
                }
            });
        }

        iv_iheartradio = (ImageView)rootView.findViewById(R.id.iheartradio);
        // Outside the US this tile gets no click listener and is hidden; INVISIBLE keeps its space
        // in the layout, so the neighbouring tiles do not shift.
        if (PHILIPS_UI.COUNTRY.equals("US")) {
            iv_iheartradio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PackageManager pm = ctx.getPackageManager();
                    Intent LaunchIntent = new Intent();
                    LaunchIntent = pm.getLaunchIntentForPackage("com.clearchannel.iheartradio.controller");
                    if (LaunchIntent != null) {
                        startActivity(LaunchIntent);
                    } else {
                        try {
                            Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.clearchannel.iheartradio.controller"));
                            startActivity(localIntent);
                        } catch (android.content.ActivityNotFoundException anfe) {
                            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.clearchannel.iheartradio.controller"));
                            startActivity(webIntent);
                        }
                    }
                }
            });
        } else {
            iv_iheartradio.setVisibility(View.INVISIBLE);
        }


        // One font loaded from the app assets is shared by the title and the info text.
        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");
        TextView title = (TextView)rootView.findViewById(R.id.textView15);
        title.setTypeface(typeFace);

        TextView info = (TextView)rootView.findViewById(R.id.info);
        info.setTypeface(typeFace);

        return rootView;
    }

    /**
     * Builds the menu that sits behind the content: it creates the menu fragment, attaches it to
     * the behind frame and then styles the menu.
     */
    private void initRightMenu() {
        Fragment leftMenuFragment;

        // The static field is set before the fragment is created, so the new MenuLeftFragment can
        // reach this screen's menu.
        MenuLeftFragment.curSlideMenu = curSlideMenu;
        leftMenuFragment = new MenuLeftFragment();
        // Inflates the layout that contains id_left_menu_frame; this call must stay before the
        // transaction below, which targets that container.
        setBehindContentView(R.layout.left_menu_frame);
        // Uses the fragment manager of the activity held in PHILIPS_UI rather than this fragment's
        // child manager, so the menu fragment is added at activity level.
        FragmentManager fragmentManager = PHILIPS_UI.activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.id_left_menu_frame, leftMenuFragment);
        fragmentTransaction.commit();
        // customize the SlidingMenu
        SlidingMenu menu = getSlidingMenu();
        menu.setMode(2);
        menu.setTouchModeAbove(2);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.35f);
        menu.setSecondaryShadowDrawable(R.drawable.shadow);
    }

    /**
     * Opens the primary menu, which initRightMenu filled with MenuLeftFragment.
     */
    public void showLeftMenu() {
        getSlidingMenu().showMenu();
    }

    /**
     * Opens the menu on the secondary side; the view argument is never read.
     */
    public void showRightMenu(View view) {
        getSlidingMenu().showSecondaryMenu();
    }

    /**
     * Runs after onCreateView has returned, so the helper's onPostCreate sees both the content
     * view and the behind view already registered.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mHelper.onPostCreate(savedInstanceState);
    }

    /**
     * The layout is inflated with no parent, so its root gets its layout params from the overload
     * below, which sets MATCH_PARENT for both width and height.
     */
    public void setContentView(int id) {
        setContentView(inflater.inflate(id, null));
    }

    public void setContentView(View v) {
        setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Stores the view as rootView, which onCreateView returns, and registers it with the helper as
     * the content that slides above the menu.
     */
    public void setContentView(View v, ViewGroup.LayoutParams params) {
        rootView = v;
        mHelper.registerAboveContentView(v, params);
    }

    /**
     * Set the behind view content from a layout resource. The resource will be
     * inflated, adding all top-level views to the screen.
     *
     * @param layoutResID Resource ID to be inflated.
     */
    @Override
    public void setBehindContentView(int layoutResID) {
        setBehindContentView(inflater.inflate(layoutResID, null));
    }

    /**
     * Set the behind view content to an explicit view. This view is placed
     * directly into the behind view 's view hierarchy. It can itself be a
     * complex view hierarchy.
     *
     * @param view The desired content to display.
     */
    @Override
    public void setBehindContentView(View view) {
        setBehindContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Set the behind view content to an explicit view. This view is placed
     * directly into the behind view 's view hierarchy. It can itself be a
     * complex view hierarchy.
     *
     * @param view   The desired content to display.
     * @param params Layout parameters for the view.
     */
    @Override
    public void setBehindContentView(View view, ViewGroup.LayoutParams params) {
        mHelper.setBehindContentView(view, params);
    }

    /**
     * Gets the SlidingMenu associated with this fragment.
     *
     * @return the SlidingMenu associated with this fragment.
     */
    @Override
    public SlidingMenu getSlidingMenu() {
        return mHelper.getSlidingMenu();
    }

    /**
     * Toggle the SlidingMenu.
     */
    @Override
    public void toggle() {
        mHelper.toggle();
    }

    /**
     * Close the SlidingMenu and show the content view.
     */
    @Override
    public void showContent() {
        mHelper.showContent();
    }

    /**
     * Open the SlidingMenu and show the menu view.
     */
    @Override
    public void showMenu() {
        mHelper.showMenu();
    }

    /**
     * Open the SlidingMenu and show the secondary menu view.
     */
    @Override
    public void showSecondaryMenu() {
        mHelper.showSecondaryMenu();
    }

    /**
     * Controls whether the ActionBar slides along with the above view
     */
    @Override
    public void setSlidingActionBarEnabled(boolean enabled) {
        mHelper.setSlidingActionBarEnabled(enabled);
    }

    /**
     * Always returns false, so every key-up event is reported as not handled.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Reads the menu cached in onCreateView; calling this before onCreateView has run would
     * dereference null.
     */
    public boolean isMennuShowing() {
        return curSlideMenu.isMenuShowing();
    }

    /**
     * Closes the menu by calling showContent(true) on the cached menu rather than going through
     * the helper.
     */
    public void closeLeftMenu() {
        curSlideMenu.showContent(true);
    }

    @Override
    public void onDetach() {
        // swap the sliding menu layout out of the activity and restore the setup layout
        ViewGroup contentParent = (ViewGroup) getActivity().findViewById(android.R.id.content);

        // The first child of the content root is taken as the view to remove.
        View content = contentParent.getChildAt(
                0);

        contentParent.removeView(content);

        // The setup layout is freshly inflated with no parent rather than reused, then added as
        // the only replacement child.
        content =  LayoutInflater.from (
                getActivity ())
                .inflate (
                        R.layout.activity_setup,
                        null);

        contentParent.addView (
                content);

        // Cleared so that MenuLeftFragment no longer holds this screen's menu once the fragment is
        // detached.
        MenuLeftFragment.curSlideMenu = null;
        super.onDetach();
    }

    /**
     * Lets the setup flow create this screen through AbstractFactory; the creation context is not
     * read.
     */
    public static class Factory implements AbstractFactory {
        @Override
        public AbstractSetupFragment newInstance(CreationContext ctx) {
            return new hambergerMenuFragment();
        }
    }
}
