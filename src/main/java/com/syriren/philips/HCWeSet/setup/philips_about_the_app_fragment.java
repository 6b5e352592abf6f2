/*
 * Shows the About screen: the app version, a back button that raises BACK, and links that move the
 * setup flow to the privacy policy, open-source notice and terms screens. The version label is
 * built from the package's versionName plus a fixed build suffix. Taps on the logo are counted.
 * Once the count passes PHILIPS_LOGO_EASTER_MAX_VAL, the next tap turns on developer mode through
 * HCWeSetAppSettings. This happens only if hasStoragePermission reports write access to external
 * storage.
 */
package com.syriren.philips.HCWeSet.setup;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syriren.core.logging.ALog;
import com.syriren.philips.HCWeSet.HCWeSetAppSettings;
import com.syriren.philips.HCWeSet.HCWeSetConstants;
import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;

public class philips_about_the_app_fragment extends AbstractSetupFragment {
    private static String TAG = HCWeSetConstants.LOG_TAG+"-About";
    private String strAppVersion=" ";
	private Context ctx;

	/**
	 * The counter is checked before it is incremented, so the first unlock comes on the 22nd tap.
	 * The counter then resets to 0 and is incremented to 1, so each later unlock needs 21 more
	 * taps.
	 */
	private final int PHILIPS_LOGO_EASTER_MAX_VAL = 20;
	private int mCounter = 0;

	public static class Factory implements AbstractSetupFragment.AbstractFactory {
		@Override
		public AbstractSetupFragment newInstance(CreationContext aCreationContext) {
			return new philips_about_the_app_fragment();
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.philips_about_the_app, container, false);
		ctx = inflater.getContext();
		Typeface regularFont = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");
		//region version
		TextView localVersion = (TextView) view.findViewById(R.id.app_version);
		// Reset on each view creation and starts with a space, so the label reads " <versionName>
		// (Build131) ". If the package lookup fails, the name is left out and only the suffix is
		// shown.
		strAppVersion=" ";
		PackageInfo packageInfo;
		try {
			packageInfo = ctx.getApplicationContext().getPackageManager()
					.getPackageInfo(ctx.getPackageName(), 0x00004000);
		
		strAppVersion+=packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		strAppVersion+=" (Build131)";
		strAppVersion+=" ";
		localVersion.setText(strAppVersion);
		//endregion
		ImageView btn_back = (ImageView) view.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The assert runs only when assertions are enabled; the if below guards against a
				// null delegate in every case.
				assert getDelegate() != null;
				if (getDelegate() != null)
					getDelegate().onEvent(Event.BACK);
			}
		});

		TextView textView = (TextView) view.findViewById(R.id.textView);
		textView.setTypeface(regularFont);
		TextView appVersionTxt = (TextView) view.findViewById(R.id.app_version_txt);
		appVersionTxt.setTypeface(regularFont);
		TextView appVersion = (TextView) view.findViewById(R.id.app_version);
		appVersion.setTypeface(regularFont);
		TextView gibsonCopyright = (TextView) view.findViewById(R.id.gibson_copyright);
		gibsonCopyright.setTypeface(regularFont);
		TextView privacyText = (TextView) view.findViewById(R.id.item_privacy);
		privacyText.setTypeface(regularFont);

		TextView item_privacy = (TextView) view.findViewById(R.id.item_privacy);
		item_privacy.setTypeface(regularFont);
		item_privacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getDelegate() != null)
					getDelegate().onJumpTo(State.APP_PRIVACYPOLICY);
			}
		});

		TextView descriptionText = (TextView) view.findViewById(R.id.item_description);
		descriptionText.setTypeface(regularFont);

		TextView link_opensource = (TextView) view.findViewById(R.id.item_open_source_device);
		link_opensource.setTypeface(regularFont);
		link_opensource.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getDelegate() != null)
					getDelegate().onJumpTo(State.PHILIPS_DEVICE_OPENSOURCE);
			}
		});

		TextView link_app_tos = (TextView) view.findViewById(R.id.item_terms);
		link_app_tos.setTypeface(regularFont);
		link_app_tos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getDelegate() != null) {
					getDelegate().onJumpTo(State.PHILIPS_APP_TOS);
				}
			}
		});

		regularFont = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Bold.otf");
		TextView appNameText = (TextView) view.findViewById(R.id.txt_app_name);
		appNameText.setTypeface(regularFont);


		// Tapping the logo more than PHILIPS_LOGO_EASTER_MAX_VAL times enables developer mode
		ImageView imageviewPhilipsLogo = (ImageView) view.findViewById(R.id.philips_logo);
		imageviewPhilipsLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mCounter>PHILIPS_LOGO_EASTER_MAX_VAL){

					Log.i(TAG,"Easter...");
					Log.v(TAG,"hasStoragePermission->"+hasStoragePermission());

					if(hasStoragePermission()){

						HCWeSetAppSettings.instance().enableAppDeveloperMode();

							Toast toast = Toast.makeText(getActivity(), "App Developer Mode Enabled", Toast.LENGTH_SHORT);
							toast.show();
					}
					else {
						Toast toast = Toast.makeText(getActivity(), "storage perm", Toast.LENGTH_SHORT);
						toast.show();
					}

					// The count resets whether or not developer mode was enabled, so after a
					// refused attempt the full tap count is needed again.
					mCounter=0;
				}
				mCounter++;
			}
		});

		return view;
	}

	//region Permissions cHeCKS
	public boolean hasStoragePermission(){
		boolean result = true;
		if(Build.VERSION.SDK_INT >= 23) {
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				ALog.v(TAG,"hasStoragePermission->Nope");
				if(shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
					ALog.v(TAG,"---shouldShowRequestPermissionRationale->Yep");
				}

				result = false;
			}
		}

		return result;
	}
	//endregion


}
