/*
 * Shows the install-progress screen of a network update. onCreateView applies a light font from
 * assets to the title, speaker-name and status views, hides the back arrow, starts the frame
 * animation held as the icon's background, and makes the status text clickable. Tapping that text
 * moves the setup delegate to the USB completion state, the only transition defined here.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;

public class philips_settings_sw_update_network_updating extends AbstractSetupFragment {

    private ImageView anim_img;
    private AnimationDrawable mFrameAnimation;
    private String strSpeakerName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_philips_settings_sw_update_network_updating, container, false);

        // set font style
        Context ctx = inflater.getContext();
        // One light font is shared by the title, the speaker-name view and the status label.
        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");

        TextView tv = (TextView) rootView.findViewById(R.id.textView15);
        tv.setTypeface(typeFace);
        String str = getActivity().getResources().getString(R.string.strSwUpdate);
        tv.setText(str);

        TextView tv1 = (TextView) rootView.findViewById(R.id.tv_speakername);
        tv1.setTypeface(typeFace);

        TextView tv2 = (TextView) rootView.findViewById(R.id.txt_sw_updating_title);
        tv2.setTypeface(typeFace);

        // remove back button
        ImageView b = (ImageView)rootView.findViewById(R.id.imageViewBack);
        // INVISIBLE rather than GONE, so the header keeps its spacing while the arrow cannot be
        // tapped.
        b.setVisibility(View.INVISIBLE);

        anim_img = (ImageView) rootView.findViewById(R.id.icon);
        // The cast requires the layout to give the icon an AnimationDrawable background; any other
        // drawable throws here.
        mFrameAnimation = (AnimationDrawable) anim_img.getBackground();

        mFrameAnimation.start();

        final ProgressBar progress_bar = (ProgressBar) rootView.findViewById(R.id.progress_swupdating);

        final TextView tv_title = (TextView) rootView.findViewById(R.id.txt_sw_updating_title);

        tv_title.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {


                if (getDelegate() != null){
                    // Skipped when no delegate is attached, in which case the tap has no effect.
                    getDelegate().onJumpTo(State.PHILIPS_SETTINGS_SW_UPDATE_COMPLETE_USB);
                }
            }

        });

        return rootView;
    }

    /**
     * Each call yields a new updating screen and ignores the creation context.
     */
    public static class Factory implements AbstractSetupFragment.AbstractFactory {

        @Override
        public AbstractSetupFragment newInstance(AbstractSetupFragment.CreationContext context) {
            return new philips_settings_sw_update_network_updating();
        }
    }


}
