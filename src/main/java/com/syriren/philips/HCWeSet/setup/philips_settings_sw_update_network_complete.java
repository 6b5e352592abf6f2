/*
 * Final screen of a network software update. onCreateView loads three font weights from assets and
 * applies them to the title, the two subtitles and the button, and hides the back arrow. Pressing
 * the button moves the setup delegate to the home state, and that is the only way this screen
 * changes state.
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

public class philips_settings_sw_update_network_complete extends AbstractSetupFragment {

    private Context ctx;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_philips_settings_sw_update_network_update_complete, container, false);
        // The inflater's context gives access to the asset manager that the fonts are loaded from.
        ctx = inflater.getContext();
        // createFromAsset loads a new Typeface on each call; the variable is reused in turn for
        // light (title and first subtitle), bold (second subtitle) and book (button).
        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");

        //title font setting
        TextView tv = (TextView) rootView.findViewById(R.id.textView15);
        tv.setTypeface(typeFace);
        String str = getActivity().getResources().getString(R.string.strNetworkSwUpdateTitle);
        tv.setText(str);

        //update subtitle font setting
        TextView tv1 = (TextView) rootView.findViewById(R.id.textView2);
        tv1.setTypeface(typeFace);

        //update subtitle font setting
        typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Bold.otf");
        TextView tv2 = (TextView) rootView.findViewById(R.id.textView3);
        tv2.setTypeface(typeFace);

        //back button
        ImageView b = (ImageView) rootView.findViewById(R.id.imageViewBack);
        // INVISIBLE keeps the arrow's space in the layout, unlike GONE, so the header does not
        // shift and the arrow cannot be tapped.
        b.setVisibility(View.INVISIBLE);


        //==============================================================================
        Button button = (Button)rootView.findViewById(R.id.button);
        typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Book.otf");
        button.setTypeface(typeFace);
        button.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // With no delegate attached the press does nothing.
                if (getDelegate() != null){
                    getDelegate().onJumpTo(State.PHILIPS_PLAY_HOME);
                }
            }
        });
        //==================================================================================

        return rootView;
    }

    /**
     * Creates a new fragment on each call, ignoring the context.
     */
    public static class Factory implements AbstractSetupFragment.AbstractFactory {

        @Override
        public AbstractSetupFragment newInstance(AbstractSetupFragment.CreationContext context) {
            return new philips_settings_sw_update_network_complete();
        }
    }
}
