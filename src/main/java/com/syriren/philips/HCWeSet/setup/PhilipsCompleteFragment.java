/*
 * Shows the setup-complete screen with the back image and Next text hidden, so the two text links
 * are the only way on. "Learn more" sends SKIP and the second link sends NEXT. The second link's
 * label depends on a static flag that flips after the first time this screen is built. The Cast
 * badge image is swapped for US, UK and DE; any other country keeps the layout's default image.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;

public class PhilipsCompleteFragment extends AbstractSetupFragment {
    /**
     * Static, so it is shared by every instance and survives fragment recreation for the life of
     * the process. The first onCreateView shows strNoThanks and sets it to 0, so later creations
     * show action_next, until the process restarts.
     */
    public static int first_time = 1;

    public static class Factory implements AbstractFactory {
        public AbstractSetupFragment newInstance(AbstractSetupFragment.CreationContext creation) {
            return new PhilipsCompleteFragment();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.philips_setup_complete, container, false);

        rootView.findViewById(R.id.imageViewBack).setVisibility(View.INVISIBLE);
        TextView next_btn = (TextView) rootView.findViewById(R.id.Next_text);
        next_btn.setVisibility(View.INVISIBLE);

        Context ctx = inflater.getContext();

        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");
        TextView tv = (TextView) rootView.findViewById(R.id.textViewSetup);
        tv.setTypeface(typeFace);

        typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Book.otf");
        tv = (TextView) rootView.findViewById(R.id.completeLeanMore);
        tv.setTypeface(typeFace);
        // tv is reused here, so from this line on it refers to completeNoThanks, and the label
        // chosen below is applied to that view.
        tv = (TextView) rootView.findViewById(R.id.completeNoThanks);
        tv.setTypeface(typeFace);

        if(first_time == 1)
        {
            tv.setText(R.string.strNoThanks);
            first_time = 0;
        }
        else
        {
            tv.setText(R.string.action_next);
        }

        ImageView iv = (ImageView) rootView.findViewById(R.id.googlecast_badge);
		// Only exact matches for "US", "UK" or "DE" change the image; any other value leaves the
		// drawable from the layout.
		if (PHILIPS_UI.COUNTRY.equals("US"))
		{
        	iv.setImageResource(R.drawable.chromecast_built_in_audio_badge_us);
		}
		else if (PHILIPS_UI.COUNTRY.equals("UK"))
		{
			iv.setImageResource(R.drawable.chromecast_built_in_audio_badge_uk);
		}
		else if (PHILIPS_UI.COUNTRY.equals("DE"))
		{
			iv.setImageResource(R.drawable.chromecast_built_in_audio_badge_de);
		}

        // Both links go through the base-class helper: the learn-more text raises SKIP and the
        // no-thanks/next text raises NEXT.
        registerClickListenerForEvent(rootView.findViewById(R.id.completeLeanMore), Event.SKIP);
        registerClickListenerForEvent(rootView.findViewById(R.id.completeNoThanks), Event.NEXT);

        return rootView;
    }
}
