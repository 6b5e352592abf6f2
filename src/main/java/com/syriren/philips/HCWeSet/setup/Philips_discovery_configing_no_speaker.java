/*
 * Shows the screen for when configuring finds no speaker. The back and Next controls are hidden,
 * so the user leaves only by retry, which jumps to PHILIPS_NET_TYPE, or home, which jumps to
 * PHILIPS_PLAY_HOME. Its texts get Book and Light fonts from assets. While the screen is built, a
 * background thread tries to put the phone back on the Wi-Fi network stored in
 * PHILIPS_UI.PHONE_SSID. It does this only when that SSID is non-empty and PHILIPS_UI.IsExists
 * finds a saved configuration for it.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.graphics.Typeface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;

import java.util.List;

public class Philips_discovery_configing_no_speaker extends AbstractSetupFragment {

	private WifiManager wifiManager;

	private String speaker_name[];
	private String speaker_status[];
	private TextView mFindingSpeakersView;
	private TextView mFoundSpeakersView;
	private TextView mNextView;

	private MySpeakerDiscoveryListAdapter mAdapter;

	List<ScanResult> list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.philips_discovery_configing_no_speaker_found,
				container, false);

		// Taken from the shared activity and used only by the reconnect thread below.
		wifiManager = (WifiManager) PHILIPS_UI.activity.getSystemService(Context.WIFI_SERVICE);
		
		ImageView btn_back = (ImageView) rootView
				.findViewById(R.id.imageViewBack);
		// Back is hidden so that navigation from this screen goes through the two buttons.
		btn_back.setVisibility(View.INVISIBLE);
		
		TextView next_btn = (TextView) rootView.findViewById(R.id.Next_text);
		next_btn.setVisibility(View.INVISIBLE);
		
		Context ctx = inflater.getContext();

		Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(),
				"fonts/CentraleSans-Book.otf");

		TextView btn_retry = (TextView) rootView.findViewById(R.id.btn_retry);
		btn_retry.setTypeface(typeFace);
		// Retry restarts from the network type choice rather than from discovery.
		btn_retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getDelegate() != null) {
					getDelegate().onJumpTo(State.PHILIPS_NET_TYPE);
				}
			}
		});

		TextView btn_home = (TextView) rootView
				.findViewById(R.id.btn_retrun_home);
		btn_home.setTypeface(typeFace);
		btn_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getDelegate() != null) {
					getDelegate().onJumpTo(State.PHILIPS_PLAY_HOME);
				}
			}
		});

		// The remaining descriptive texts all share the Light font.
		typeFace = Typeface.createFromAsset(ctx.getAssets(),
				"fonts/CentraleSans-Light.otf");

		TextView textView_intro1 = (TextView) rootView
				.findViewById(R.id.textView_intro1);
		textView_intro1.setTypeface(typeFace);

		TextView textView_network_descption = (TextView) rootView
				.findViewById(R.id.textView_network_descption);
		textView_network_descption.setTypeface(typeFace);

		TextView textViewSetup = (TextView) rootView
				.findViewById(R.id.textViewSetup);
		textViewSetup.setTypeface(typeFace);

		// Runs on its own thread so the Wi-Fi calls stay off the UI thread; the view is returned
		// without waiting for it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 连接手机SSID
				if (PHILIPS_UI.PHONE_SSID != null
						&& !PHILIPS_UI.PHONE_SSID.isEmpty()) {
					// Only a non-null saved configuration is acted on; no new network
					// configuration is created when none matches.
					WifiConfiguration wc = PHILIPS_UI.IsExists(PHILIPS_UI.PHONE_SSID);
					if (wc != null) {
						// 已有配置 直接连接
						wifiManager.enableNetwork(wc.networkId, true);
					}
				}

			}
		}).start();
		return rootView;
	}

	/**
	 * Returns a new instance for each request; the creation context is unused.
	 */
	public static class Factory implements
			AbstractSetupFragment.AbstractFactory {

		@Override
		public AbstractSetupFragment newInstance(CreationContext context) {
			return new Philips_discovery_configing_no_speaker();
		}

	}

}
