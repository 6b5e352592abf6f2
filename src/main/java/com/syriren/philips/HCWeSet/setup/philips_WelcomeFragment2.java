/*
 * Second welcome page: reuses the view setup of philips_WelcomeFragment1 with its own layout,
 * which is not page one's, so the back arrow shows and sends BACK.
 */
package com.syriren.philips.HCWeSet.setup;

import com.syriren.philips.HCWeSet.R;

/**
 * First-run welcome page 2 of 3.
 */
public class philips_WelcomeFragment2 extends philips_WelcomeFragment1 {

    @Override
    protected int getLayout() {
        return R.layout.philips_welcome_page_2;
    }

    public static class Factory implements AbstractFactory {
        @Override
        public AbstractSetupFragment newInstance(CreationContext context) {
            return new philips_WelcomeFragment2();
        }
    }
}
