/*
 * Shows a software-update waiting screen with a frame animation and a hidden back button, then
 * asks NetThread_upg_api on a background thread to check the network for new software. The worker
 * polls the static api_finished flag every 200 ms and then reads api_result: 1 jumps to the
 * new-software state, 0 to the not-found state, and any other value waits two seconds and retries
 * once before also jumping to not-found. The animation is stopped after the loop ends.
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
import android.widget.TextView;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;

public class PhilipsPendingUpdating extends AbstractSetupFragment {

    private static String TAG = PHILIPS_UI.LOG_TAG;
    private ImageView anim_img;
    private Context ctx;
    private AnimationDrawable mFrameAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.philips_pending_updating, container, false);

        //=== Title ===
        ctx = inflater.getContext();
        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");
        TextView tv = (TextView) rootView.findViewById(R.id.textView15);
        String str = getActivity().getResources().getString(R.string.strSwUpdate);
        tv.setTypeface(typeFace);
        tv.setText(str);

        typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Bold.otf");
        TextView tv_bold = (TextView) rootView.findViewById(R.id.textViewTitle);
        tv_bold.setTypeface(typeFace);
        // For speaker type "SPK" the searching image gets a different resource; the same view is
        // looked up again below for the animation.
        if(PHILIPS_UI.SPEAKER_TYPE.equals("SPK"))
        {
            ImageView imgview = (ImageView) rootView.findViewById(R.id.imageViewSpeakerSearching);
            imgview.setImageResource(R.drawable.circle_animation_e6);
        }

        anim_img = (ImageView) rootView.findViewById(R.id.imageViewSpeakerSearching);
        // The animation is taken from the view's background, not its image, so the cast requires
        // the layout to give this view an AnimationDrawable background.
        mFrameAnimation = (AnimationDrawable) anim_img.getBackground();
        mFrameAnimation.start();
        ImageView backBtn = (ImageView) rootView.findViewById(R.id.imageViewBack);
        // INVISIBLE keeps the button's space in the layout while hiding it, so the user cannot
        // leave the screen during the check.
        backBtn.setVisibility(View.INVISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run()
            {
                // Up to two attempts; an inconclusive result is retried after a pause
                for(int i=0;i<2;i++)
                {
                    // Each attempt uses a new NetThread_upg_api. api_finished is reset to 0 before
                    // start, so a 1 left over from an earlier run cannot end the wait at once.
                    NetThread_upg_api checknetsw = new NetThread_upg_api(PHILIPS_UI.activity);
                    checknetsw.cur_api_OP = NetThread_upg_api.UPG_API_OP_CHECK_NET;
                    NetThread_upg_api.api_finished = 0;
                    checknetsw.start();
                    // There is no timeout: this wait ends only when the worker sets api_finished
                    // to 1.
                    while (true)
                    {
                        PHILIPS_UI.mySleep(200);
                        if (NetThread_upg_api.api_finished == 1)
                            break;
                    }
                    PHILIPS_UI.mySleep(100);

                    if (NetThread_upg_api.api_result == 1)
                    {
                        if (getDelegate() != null)
                        {
                            getDelegate().onJumpTo(State.PHILIPS_SETTINGS_SW_UPDATE_NETWORK_NEW_SOFTWARE);
                        }

                        break;
                    }

                    if(NetThread_upg_api.api_result == 0)
                    {
                        if (getDelegate() != null)
                        {
                            getDelegate().onJumpTo(State.PHILIPS_SETTING_NEW_SW_NOT_FOUND);
                        }

                        break;
                    }

                    // Example: if both attempts return a value other than 0 or 1, the first waits
                    // two seconds and loops with i at 0, and the second waits two seconds and,
                    // with i at 1, jumps to not-found.
                    PHILIPS_UI.mySleep(2000);

                    if (i == 1)
                    {
                        if (getDelegate() != null)
                        {
                            getDelegate().onJumpTo(State.PHILIPS_SETTING_NEW_SW_NOT_FOUND);
                        }

                        break;
                    }
                }

                // Reached after any break or after both attempts, so the animation stops whatever
                // the result.
                PhilipsPendingUpdating.this.mFrameAnimation.stop();
                PHILIPS_UI.mySleep(100);
            }
        }).start();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    public static class Factory implements AbstractFactory {
        public AbstractSetupFragment newInstance(CreationContext _ctx) {
            return new PhilipsPendingUpdating();
        }
    }
}
