/*
 * Third welcome page: the same view setup as page one with the third layout, which is not page
 * one's, so the back arrow stays visible and sends BACK.
 */
package com.syriren.philips.HCWeSet.setup;

import com.syriren.philips.HCWeSet.R;

/**
 * First-run welcome page 3 of 3. Next leads to the intro screen.
 */
public class philips_WelcomeFragment3 extends philips_WelcomeFragment1 {

    @Override
    protected int getLayout() {
        return R.layout.philips_welcome_page_3;
    }

    public static class Factory implements AbstractFactory {
        @Override
        public AbstractSetupFragment newInstance(CreationContext context) {
            return new philips_WelcomeFragment3();
        }
    }
}
