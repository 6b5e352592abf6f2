/*
 * Shows a setup screen listing Cast group options taken from a string-array resource, with a back
 * image that sends BACK to the delegate. Taps are matched by row label, not by position. The first
 * label sends NEXT. The second label launches the app with package
 * com.google.android.apps.chromecast.app if it can be launched. Otherwise it opens that package's
 * store page, using the market link first and the web link only when no activity handles market
 * links.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.R;

public class PhilipsCastMultiroomGroups extends AbstractSetupFragment {

	private final static String TAG = "MultiroomGroups";

	/**
	 * Loaded in onCreateView. The click handler compares against index 0 and then index 1, so the
	 * array needs at least two entries before a click reaches the second comparison.
	 */
	private String[] m_TreeMenuListItemNames;
	private ListView mSpeakerList;
	/**
	 * Kept from the inflater so the click listener can reach the PackageManager later.
	 */
	private Context ctx;
	private MySettingListAdapter speakerAdapter;

	public static class Factory implements AbstractSetupFragment.AbstractFactory {

		@Override
		public AbstractSetupFragment newInstance(CreationContext creation) {
			PhilipsCastMultiroomGroups setteingfragment = new PhilipsCastMultiroomGroups();
			return setteingfragment;
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_tree_menu_list, container, false);

		View BackImageView = rootView.findViewById(R.id.imageViewBack);
		BackImageView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				assert (getDelegate() != null);

				// The null check means a back tap with no delegate does nothing instead of
				// throwing.
				if (getDelegate() != null) {
					getDelegate().onEvent(Event.BACK);
				}
			}

		});

		ctx = inflater.getContext();
		Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");
		TextView title = (TextView) rootView.findViewById(R.id.textView15);
		title.setTypeface(typeFace);
		title.setText(R.string.strGoogleCastGroups);

		// Initialize the views of title and items and their names.
		m_TreeMenuListItemNames = getActivity().getResources().getStringArray(R.array.tree_menu_google_cast_groups);

		// Two single-space strings passed as the adapter's second array.
		String[] setpup_item_text = { " ", " " };

		mSpeakerList = (ListView) rootView.findViewById(R.id.listViewSettings);
		speakerAdapter = new MySettingListAdapter(inflater, m_TreeMenuListItemNames, setpup_item_text);
		mSpeakerList.setAdapter(speakerAdapter);

		mSpeakerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Builds a fresh row for the clicked position and reads its SettingName text. The
				// branches below therefore depend on label text, and if both labels were equal the
				// first branch would always win.
				View itemView = speakerAdapter.getView(position, null, null);

				TextView t = (TextView) itemView.findViewById(R.id.SettingName);
				String m_curr_list_item = (String) t.getText();

				if (m_curr_list_item.equals(m_TreeMenuListItemNames[0])) {
					if (getDelegate() != null) {
						getDelegate().onEvent(Event.NEXT);
					}
				}

				else if (m_curr_list_item.equals(m_TreeMenuListItemNames[1])) {
					boolean installed = false;

					PackageManager pm = ctx.getPackageManager();
					Intent app = new Intent();
					// getLaunchIntentForPackage returns null when the package is not installed or
					// has no launchable activity, so a non-null result is the "installed" test.
					app = pm.getLaunchIntentForPackage("com.google.android.apps.chromecast.app");
					if (app != null) {
						installed = true;
					}

					if (installed) {

						startActivity(app);
					} else {

						try {
							// The market scheme needs a store app to handle it. Without one,
							// startActivity throws ActivityNotFoundException and the catch retries
							// with the plain web URL.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.chromecast.app")));
						} catch (ActivityNotFoundException anfe) {
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.apps.chromecast.app")));
						}
					}
				} else {
					// Any third label, or any label not matching the first two names, is only
					// logged.
					Log.e(TAG, "Selected item which is not handled yet");
				}

			}
		});

		return rootView;
	}

}
