package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.R;

/**
 * Shows the app's privacy policy, a bundled asset, opened from the about-the-app screen. Back
 * sends event 6.
 */
public class PhilipsAboutAppPrivacyPolicyFragment extends AbstractSetupFragment {

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            webview.loadUrl(url);
            return true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.philips_app_tos, container, false);

        rootView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getDelegate() != null) {
                    getDelegate().onEvent(6);
                }
            }
        });

        WebView webview = (WebView) rootView.findViewById(R.id.terms);
        webview.setWebViewClient(new MyWebViewClient());
        // The policy is a bundled asset, so it loads without a network connection.
        webview.loadUrl("file:///android_asset/privacy.html");
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setBuiltInZoomControls(true);

        TextView tv = (TextView) rootView.findViewById(R.id.textView);
        Context ctx = inflater.getContext();
        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");
        tv.setTypeface(typeFace);
        tv.setText(R.string.privacy_policy);

        return rootView;
    }

    public static class Factory implements AbstractFactory {

        @Override
        public AbstractSetupFragment newInstance(CreationContext context) {
            return new PhilipsAboutAppPrivacyPolicyFragment();
        }
    }
}
