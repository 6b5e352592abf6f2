package com.syriren.philips.HCWeSet.setup;

import com.syriren.philips.HCWeSet.R;

/**
 * Shows the "learn more" page about casting audio, opened from the setup complete screen. The
 * back arrow sends event 6.
 */
public class PhilipsGoogleTutorialWebFragment extends PhilipsPlayHomeMenuWebFragment {

    public static class Factory implements AbstractFactory {
        @Override
        public AbstractSetupFragment newInstance(CreationContext context) {
            return new PhilipsGoogleTutorialWebFragment();
        }
    }

    @Override
    protected String getUrl() {
        return "http://www.google.com/cast/learn/audio";
    }

    @Override
    protected String getTitle() {
        return getString(R.string.strGoogleTutorial);
    }
}
