package com.syriren.philips.HCWeSet.setup;

/**
 * Google's terms of service, opened from the "Terms" link of the terms screens: the same page as
 * the legal settings show. Back sends event 6.
 */
public class PhilipsGoogleTermsWebFragment extends philips_settings_legal_google_tos {

    public static class Factory implements AbstractFactory {

        @Override
        public AbstractSetupFragment newInstance(CreationContext context) {
            return new PhilipsGoogleTermsWebFragment();
        }
    }
}
