/*
 * Shows a further introduction page with two controls: the Next label sends NEXT, and the back
 * image sends BACK to the delegate. The Factory builds a new page for each request.
 */
package com.syriren.philips.HCWeSet.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syriren.philips.HCWeSet.R;

/**
 * A subclass of {@link AbstractSetupFragment} that shows a further introduction page
 * with next and back navigation.
 *
 */
public class philips_IntroFragment1 extends AbstractSetupFragment {

    //*****************************
    //
    // OVERRIDEN
    //
    //*****************************

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.philips_intro_1, container, false);

        // The base class helper registers a listener that sends NEXT when the label is tapped.
        registerClickListenerForEvent(rootView.findViewById(R.id.Next_text), Event.NEXT);
        rootView.findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a delegate, a tap on back does nothing.
                if (getDelegate() != null) {
                    getDelegate().onEvent(Event.BACK);
                }
            }
        });

        return rootView;
    }

    /**
     * Ignores the creation context and returns a new page on each call.
     */
    public static class Factory implements AbstractSetupFragment.AbstractFactory {

        @Override
        public AbstractSetupFragment newInstance(CreationContext context) {
            return new philips_IntroFragment1();
        }
    }
}
