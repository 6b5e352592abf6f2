package com.syriren.philips.HCWeSet.slide_lib.app;

import android.view.View;
import android.view.ViewGroup;

import com.syriren.philips.HCWeSet.slide_lib.SlidingMenu;

/**
 * Contract for an activity that hosts a SlidingMenu behind its content. The setBehindContentView
 * overloads supply the menu view as a layout resource, as a view, or as a view with explicit
 * layout params. The other methods open, close or toggle the menu.
 */
public interface SlidingActivityBase {

	/**
	 * Sets the behind view.
	 *
	 * @param layoutResID the new behind view
	 */
	public void setBehindContentView(int layoutResID);

	/**
	 * Sets the behind view.
	 *
	 * @param view The view to set as the behind view
	 */
	public void setBehindContentView(View view);

	/**
	 * Sets the behind view.
	 *
	 * @param view The view to set as the behind view
	 * @param layoutParams LayoutParams for the view
	 */
	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

	/**
	 * Gets the sliding menu.
	 *
	 * @return the sliding menu
	 */
	public SlidingMenu getSlidingMenu();

	/**
	 * Toggle the SlidingMenu. If it is open, it will be closed, and vice versa.
	 */
	public void toggle();

	/**
	 * Close the SlidingMenu and show the content view.
	 */
	public void showContent();

	/**
	 * Open the SlidingMenu and show the menu view.
	 */
	public void showMenu();

	/**
	 * Open the SlidingMenu and show the secondary (right) menu view.
	 */
	public void showSecondaryMenu();

	/**
	 * Controls whether the ActionBar slides along with the activity content.
	 *
	 * @param slidingActionBarEnabled true if you wish the ActionBar to scroll with the content, false if you want it to remain static
	 */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);
}
