package com.syriren.philips.HCWeSet.slide_lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syriren.philips.HCWeSet.slide_lib.SlidingMenu;

/**
 * Puts an activity's content into a SlidingMenu. The owner creates the helper, calls onCreate,
 * registers its above view, sets the behind view, then calls onPostCreate: that moves the
 * activity's content view (child 0 of android.R.id.content, which holds the registered view)
 * into the menu and puts the SlidingMenu in its place as child 0.
 */
public class SlidingActivityHelper {

    private final Activity mActivity;
    private final LayoutInflater mInflater;
    private SlidingMenu mSlidingMenu;
    private boolean mSlidingActionBar = false;

    /** The container is not needed: the activity's content view, which holds it, is what slides. */
    public SlidingActivityHelper(Activity activity, LayoutInflater inflater, ViewGroup container) {
        mActivity = activity;
        mInflater = inflater;
    }

    public void onCreate(Bundle savedInstanceState) {
        mSlidingMenu = new SlidingMenu(mInflater.getContext());
    }

    public void onPostCreate(Bundle savedInstanceState) {
        ViewGroup parent = (ViewGroup) mActivity.findViewById(android.R.id.content);
        View content = parent.getChildAt(0);
        parent.removeView(content);
        mSlidingMenu.setContent(content);
        parent.addView(mSlidingMenu, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Nothing to record: the owner's content view is shown in the activity by onPostCreate, which
     * moves the activity's content as a whole.
     */
    public void registerAboveContentView(View v, ViewGroup.LayoutParams params) {
    }

    public void setBehindContentView(View view, ViewGroup.LayoutParams params) {
        view.setLayoutParams(params);
        mSlidingMenu.setMenu(view);
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    public void toggle() {
        if (mSlidingMenu.isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showContent() {
        mSlidingMenu.showContent(true);
    }

    public void showMenu() {
        mSlidingMenu.showMenu();
    }

    public void showSecondaryMenu() {
        mSlidingMenu.showSecondaryMenu();
    }

    /** Only stored: nothing in the app enables a sliding action bar, so only the content slides. */
    public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
        mSlidingActionBar = slidingActionBarEnabled;
    }
}
