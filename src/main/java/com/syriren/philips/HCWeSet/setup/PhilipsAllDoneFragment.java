/*
 * Builds the final setup screen, which shows the device's cast name and an OK button. onCreateView
 * inflates the layout and applies three CentraleSans font weights from the app assets. It picks a
 * speaker image when PHILIPS_UI.SPEAKER_TYPE is "SPK", sets PhilipsCompleteFragment.first_time to
 * 1 and maps OK to the NEXT event. The nested Factory creates the fragment for the setup flow.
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

public class PhilipsAllDoneFragment extends AbstractSetupFragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.philips_setup_all_done, container, false);
        // The back control is wired to BACK and then hidden, so its listener stays registered but
        // the control cannot be seen. The Next label is hidden too, which leaves OK as the way
        // forward.
        registerClickListenerForEvent(view.findViewById( R.id.imageViewBack ), Event.BACK);
        view.findViewById( R.id.imageViewBack).setVisibility(View.INVISIBLE);
        view.findViewById( R.id.Next_text).setVisibility(View.INVISIBLE);
        final Context ctx =inflater.getContext();
        // Light is used for the heading and message texts, Book for the OK button and Bold for the
        // name.
        Typeface mFont = Typeface.createFromAsset(ctx.getAssets(),
                "fonts/CentraleSans-Light.otf");
        TextView tv_setup = (TextView)view.findViewById(R.id.textViewSetup);
        tv_setup.setTypeface(mFont);
        TextView tv_complete = (TextView)view.findViewById(R.id.complete2);
        tv_complete.setTypeface(mFont);
        TextView tv_67 = (TextView)view.findViewById(R.id.textView12);
        tv_67.setTypeface(mFont);

        mFont = Typeface.createFromAsset(ctx.getAssets(),
                "fonts/CentraleSans-Book.otf");
        TextView tv_ok = (TextView)view.findViewById(R.id.allDoneOk);
        tv_ok.setTypeface(mFont);

        mFont = Typeface.createFromAsset(ctx.getAssets(),
                "fonts/CentraleSans-Bold.otf");
        TextView tv_name = (TextView)view.findViewById(R.id.allDoneName);
        tv_name.setTypeface(mFont);
        // Shows the name straight from the shared device info; a null entry leaves the text empty.
        tv_name.setText(PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_CastName]);

        // Only speakers of type "SPK" get the completed-animation frame; other types keep the
        // image from the layout.
        if ( PHILIPS_UI.SPEAKER_TYPE.equals("SPK") ) {
            ImageView imageViewAddSpeaker =(ImageView) view.findViewById(R.id.imageView5);
            imageViewAddSpeaker.setImageResource(R.drawable.setup_new_speaker_animation_complete_e6);
        }
        PhilipsCompleteFragment.first_time = 1;
        registerClickListenerForEvent(view.findViewById( R.id.allDoneOk ), Event.NEXT);
        return view;
    }


    @SuppressWarnings("UnusedDeclaration")
    public static class Factory implements AbstractSetupFragment.AbstractFactory {

        public Factory() {
            super();
        }

        @Override
        public AbstractSetupFragment newInstance(final AbstractSetupFragment.CreationContext context) {
            return new PhilipsAllDoneFragment();
        }
    }
}
