/*
 * Asks the user to confirm a factory reset from the settings. Cancel jumps back to the play
 * settings state, OK jumps to the erasing state, and the back arrow sends BACK to the delegate.
 * The screen only navigates and sets fonts; the reset does not start here. Three typefaces are
 * loaded in turn into one variable: book for the two buttons, light for the header and body text,
 * and bold for the reset title.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;

public class philips_settings_facotry_reset extends AbstractSetupFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView;
		rootView = inflater.inflate(R.layout.fragment_philips_settings_factory_reset, container, false);

		Context ctx = inflater.getContext();
		Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(),
				"fonts/CentraleSans-Book.otf");
		ImageView btn_back = (ImageView) rootView.findViewById(R.id.imageViewBack);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				assert(getDelegate() != null);
				if (getDelegate() != null) {
					getDelegate().onEvent(Event.BACK);
				}
			}

		});


		Button btn_cancel = (Button) rootView.findViewById(R.id.btn_cancel);

		Button btn_ok = (Button) rootView.findViewById(R.id.btn_ok);
		// Both buttons must take the book font here, before typeFace is reassigned further down.
		btn_ok.setTypeface(typeFace);
		btn_cancel.setTypeface(typeFace);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getDelegate() != null) {
					// Cancel goes to the fixed state PHILIPS_PLAY_SETTINGS instead of sending
					// BACK, so it lands there however this screen was reached.
					getDelegate().onJumpTo(State.PHILIPS_PLAY_SETTINGS);
				}
			}
		});

		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getDelegate() != null) {
					// OK only moves the flow to the erasing state; nothing is erased in this
					// method.
					getDelegate().onJumpTo(State.PHILIPS_SETTING_RESET_ERASING);
				}
			}
		});

		typeFace = Typeface.createFromAsset(ctx.getAssets(),
				"fonts/CentraleSans-Light.otf");
		TextView tv = (TextView) rootView.findViewById(R.id.textView15);
		tv.setTypeface(typeFace);
		// The header text is set in code from strFactoryResetTitle, which replaces any text given
		// in the layout.
		String str = this.getActivity().getResources().getString(R.string.strFactoryResetTitle);
		tv.setText(str);

		TextView tv1 = (TextView) rootView.findViewById(R.id.text_factory_reset);
		tv1.setTypeface(typeFace);

		// The bold font is loaded last, so only the reset title uses it.
		typeFace = Typeface.createFromAsset(ctx.getAssets(),
				"fonts/CentraleSans-Bold.otf");

		TextView tv2 = (TextView) rootView.findViewById(R.id.title_factory_reset);
		tv2.setTypeface(typeFace);

		return rootView;
	}

	public static class Factory implements com.syriren.philips.HCWeSet.setup.AbstractSetupFragment.AbstractFactory {


		@Override
		public AbstractSetupFragment newInstance(AbstractSetupFragment.CreationContext context) {

			// The creation context is ignored; each call returns a new fragment.
			return new philips_settings_facotry_reset();
		}
	}

}
