package com.syriren.philips.HCWeSet.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.R;

/**
 * The app's privacy policy, opened from the about-the-app screen: the terms screen showing the
 * bundled privacy.html under its own title. Back sends event 6.
 */
public class PhilipsAboutAppPrivacyPolicyFragment extends philips_app_tos {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        ((WebView) rootView.findViewById(R.id.terms)).loadUrl("file:///android_asset/privacy.html");
        ((TextView) rootView.findViewById(R.id.textView)).setText(R.string.privacy_policy);
        return rootView;
    }

    public static class Factory implements AbstractFactory {

        @Override
        public AbstractSetupFragment newInstance(CreationContext context) {
            return new PhilipsAboutAppPrivacyPolicyFragment();
        }
    }
}
