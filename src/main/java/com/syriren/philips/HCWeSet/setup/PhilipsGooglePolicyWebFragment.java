package com.syriren.philips.HCWeSet.setup;

/**
 * Google's privacy policy, opened from the "Policy" link of the terms screens: the same page as
 * the legal settings show. Back sends event 6.
 */
public class PhilipsGooglePolicyWebFragment extends philips_settings_legal_google_policies {

    public static class Factory implements AbstractFactory {

        @Override
        public AbstractSetupFragment newInstance(CreationContext context) {
            return new PhilipsGooglePolicyWebFragment();
        }
    }
}
