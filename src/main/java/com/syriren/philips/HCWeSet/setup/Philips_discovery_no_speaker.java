/*
 * Shows the "no speaker found" screen after discovery, with back and Next hidden. It offers retry,
 * which jumps to PHILIPS_NET_TYPE, and home, which jumps to PHILIPS_PLAY_HOME. Unlike the
 * configuring variant, it does no Wi-Fi work and only styles its texts: Book for the buttons, Bold
 * for the intro and Light for the rest.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.graphics.Typeface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;

import java.util.List;

public class Philips_discovery_no_speaker extends AbstractSetupFragment {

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
				R.layout.philips_discovery_no_speaker_found, container, false);

		ImageView btn_back = (ImageView) rootView
				.findViewById(R.id.imageViewBack);
		// Both back and Next are hidden, so the two buttons below are the only ways out.
		btn_back.setVisibility(View.INVISIBLE);
		
		TextView next_btn = (TextView) rootView.findViewById(R.id.Next_text);
		next_btn.setVisibility(View.INVISIBLE);
		

		Context ctx = inflater.getContext();

		Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(),
				"fonts/CentraleSans-Book.otf");

		TextView btn_retry = (TextView) rootView.findViewById(R.id.btn_retry);
		btn_retry.setTypeface(typeFace);
		// Retry sends the user back to choose the network type again.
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
		// Home leaves setup for the play home state; nothing happens if no delegate is set.
		btn_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getDelegate() != null) {
					getDelegate().onJumpTo(State.PHILIPS_PLAY_HOME);

				}
			}
		});

		// The intro line gets Bold here, while the configuring screen uses Light for it.
		typeFace = Typeface.createFromAsset(ctx.getAssets(),
				"fonts/CentraleSans-Bold.otf");

		TextView textView_intro1 = (TextView) rootView
				.findViewById(R.id.textView_intro1);
		textView_intro1.setTypeface(typeFace);

		// The same Light typeface is reused for the description and setup title.
		typeFace = Typeface.createFromAsset(ctx.getAssets(),
				"fonts/CentraleSans-Light.otf");

		TextView textView_network_descption = (TextView) rootView
				.findViewById(R.id.textView_network_descption);
		textView_network_descption.setTypeface(typeFace);

		TextView textViewSetup = (TextView) rootView
				.findViewById(R.id.textViewSetup);
		textViewSetup.setTypeface(typeFace);

		return rootView;
	}

	/**
	 * Builds a new instance each time; the creation context is ignored.
	 */
	public static class Factory implements
			AbstractSetupFragment.AbstractFactory {

		@Override
		public AbstractSetupFragment newInstance(CreationContext context) {
			return new Philips_discovery_no_speaker();
		}

	}

}
