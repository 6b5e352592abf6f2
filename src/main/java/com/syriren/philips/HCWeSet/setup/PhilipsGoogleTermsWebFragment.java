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

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;

/**
 * Shows Google's terms of service in a zoomable WebView, opened from the "Terms" link of the terms screen. The title
 * is the link text (its DE variant when PHILIPS_UI.COUNTRY is "DE"). Back sends event 6.
 */
public class PhilipsGoogleTermsWebFragment extends AbstractSetupFragment {

    public static class Factory implements AbstractFactory {

        @Override
        public AbstractSetupFragment newInstance(CreationContext context) {
            return new PhilipsGoogleTermsWebFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_philips_settings_legal_google_tos, container, false);

        rootView.findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getDelegate() != null) {
                    getDelegate().onEvent(6);
                }
            }
        });

        WebView webview = (WebView) rootView.findViewById(R.id.webview_legal_google_tos);
        // Links open inside this view, not in an outside browser.
        webview.setWebViewClient(new MyWebViewClient());
        webview.loadUrl("http://www.google.com/policies/terms/");
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setBuiltInZoomControls(true);

        TextView titleView = (TextView) rootView.findViewById(R.id.textView15);
        Context ctx = inflater.getContext();
        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");
        titleView.setTypeface(typeFace);
        if (PHILIPS_UI.COUNTRY.equals("DE"))
            titleView.setText(getActivity().getResources().getString(R.string.strGoogleTOS3));
        else
            titleView.setText(getActivity().getResources().getString(R.string.strGoogleTOS));

        return rootView;
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            webview.loadUrl(url);
            return true;
        }
    }
}
