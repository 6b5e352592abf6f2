/*
 * Shows a static feedback page: inflates its layout, applies the light font to the heading and
 * body text, sets the heading from the strFeedback resource, and routes the back button to
 * Event.BACK through registerClickListenerForEvent. The Next_text view is hidden, and the Factory
 * returns a new instance on each call without using its creation context.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.R;

public class PhilipsFeedbackFragment extends AbstractSetupFragment {

    public PhilipsFeedbackFragment()
    {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.philips_feedback, container, false);

        Context ctx = inflater.getContext();
        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");

        registerClickListenerForEvent(rootView.findViewById(R.id.imageViewBack), Event.BACK);

        TextView tv = (TextView) rootView.findViewById(R.id.textViewSetup);
        tv.setTypeface(typeFace);
        tv.setText(getActivity().getResources().getString(R.string.strFeedback));

        TextView tv2 = (TextView) rootView.findViewById(R.id.textView10);
        tv2.setTypeface(typeFace);

        // INVISIBLE hides the view but keeps its space in the layout, unlike GONE.
        rootView.findViewById(R.id.Next_text).setVisibility(View.INVISIBLE);

        return rootView;
    }

    public static class Factory implements AbstractFactory {
        public AbstractSetupFragment newInstance(CreationContext _ctx) {
            return new PhilipsFeedbackFragment();

        }
    }
}
