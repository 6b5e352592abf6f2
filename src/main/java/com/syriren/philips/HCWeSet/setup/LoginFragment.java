/*
 * Shows the setup login screen, choosing one of two layouts by the FRAGMENT_UI flag, and ties its
 * decline and accept buttons to the BACK and NEXT events of the setup flow.
 */
package com.syriren.philips.HCWeSet.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;

public class LoginFragment extends AbstractSetupFragment {
    /**
     * Ignores the creation context and returns a new fragment on each call.
     */
    public static class Factory implements AbstractFactory {
        @Override
        public AbstractSetupFragment newInstance(CreationContext context) {
            return new LoginFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // A value of 0 picks setup_login; any other value picks the alternate layout, in which the
        // same two button IDs are then looked up.
        if(PHILIPS_UI.FRAGMENT_UI == 0){
        	rootView = inflater.inflate(R.layout.setup_login, container, false);
        }
        else{
        	rootView = inflater.inflate(R.layout.philips_setup_login, container, false);
        }

        registerClickListenerForEvent(rootView.findViewById(R.id.action_decline), Event.BACK);
        registerClickListenerForEvent(rootView.findViewById(R.id.action_accept), Event.NEXT);
        return rootView;
    }

}
