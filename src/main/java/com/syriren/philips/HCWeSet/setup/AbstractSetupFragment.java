package com.syriren.philips.HCWeSet.setup;

import android.accounts.Account;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.google.android.apps.gcd.discovery.data.GoogleConnectedDevice;

/**
 * Base fragment for the steps of the speaker setup flow. The hosting
 * activity must implement {@link Delegate}.
 */
public class AbstractSetupFragment extends Fragment {

    private static final String TAG = PHILIPS_UI.LOG_TAG;

    /**
     * Represents an object that creates fragments for the purpose of setup.
     */
    public interface AbstractFactory {

        /**
         * Creates a fragment appropriate for a setup step.
         *
         * @param context Contains constant values that fragments should use as inputs.
         * @see AbstractSetupFragment
         */
        AbstractSetupFragment newInstance(CreationContext context);
    }

    /**
     * An object that contains API-agnostic constants that can be passed as
     * arguments when constructing a new fragment.
     */
    public interface CreationContext {
        String getWifiSsid();

        String getWifiPassword();

        GoogleConnectedDevice getDevice();

        Account getAccount();

        String getPhilipsDevice();


    }

    public interface Delegate {

        /**
         * Communicates the collected WiFi information to the underlying activity.
         *
         * @param ssid     The device ssid.
         * @param password The WiFi password. May be empty.
         */
        void onWifiInfo(@NonNull String ssid, @NonNull String password);

        /**
         * Communicates the selected {@link GoogleConnectedDevice} to the underlying activity.
         *
         * @param device The user-selected device to setup.
         * @see AbstractSetupFragment
         */
        void onDevice(@NonNull GoogleConnectedDevice device);

        /**
         * Communicates the selected {@link Account} to the underlying activity.
         *
         * @param account The selected {@link Account}.
         */
        void onAccount(@NonNull Account account);

        /**
         * Communicates the Connect User Name
         *
         * @param name
         */
        void onName(@NonNull String name);

        /**
         * Communicates the PhilipsDevice info retrieved (if applicable)
         * after joining a Philips device AP
         *
         * @param philipsDevice
         */
        void onPhilipsDevice(@NonNull String philipsDevice);

        /**
         * Communicates the User's terms of service acceptance
         * and provides a method for affirmative user response
         *
         * @param info
         */
        void onUserAcceptance(boolean info);

        /**
         * Communicates an event from the fragment. This message is passed to the implicating activity.
         *
         * @param event The event
         * @see SetupActivity
         */
        void onEvent(int event);

        /**
         * Communicates the location in which back should go in the underlying activity.
         *
         * @param fragment The ID of the fragment to back to.
         * @see SetupActivity
         */
        void onJumpTo(int fragment);


    }

    private Delegate mDelegate;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The cast runs at attach time, so a host that does not implement Delegate fails here
            // with a logged reason rather than at its first callback.
            mDelegate = ((Delegate) activity);
        } catch (ClassCastException e) {
            Log.e(TAG, "Activity must implement " + Delegate.class.getCanonicalName());
            // Rethrown so the wrong host still crashes instead of running with a null delegate.
            throw e;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared on detach, so any callback arriving later sees null and must be skipped.
        mDelegate = null;
    }

    /**
     * Returns null before onAttach and after onDetach; callers check for null first.
     */
    protected Delegate getDelegate() {
        return mDelegate;
    }

    /**
     * Makes a click on the view forward the given Event constant to the delegate.
     */
    void registerClickListenerForEvent(View view, final int event) {

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener can outlive attachment, so the delegate is read at click time and
                // clicks while detached are ignored.
                if (getDelegate() != null) {
                    getDelegate().onEvent(event);
                }
            }
        });
    }
}
