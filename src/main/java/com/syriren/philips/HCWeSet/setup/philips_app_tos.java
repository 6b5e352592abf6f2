/*
 * Shows the app's terms of use as one screen of the setup flow. It inflates the layout and wires
 * the back arrow to send a BACK event to the delegate. It then loads an HTML page bundled in the
 * assets into a WebView with zoom enabled and sets a light typeface on the title text. The nested
 * Factory gives the flow a new instance of this screen.
 */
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

public class philips_app_tos extends AbstractSetupFragment {
    /**
     * Loads every link tapped inside the page into the same WebView and returns true, so
     * navigation stays inside this screen rather than being handed to another app.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            webview.loadUrl(url);
            return true;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView;
        rootView = inflater.inflate(R.layout.philips_app_tos, container, false);

        View v = rootView.findViewById(R.id.btn_back);
        v.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                assert (getDelegate() != null);
                if (getDelegate() != null) {
                    getDelegate().onEvent(Event.BACK);
                }
            }

        });
        WebView webview = (WebView) rootView.findViewById(R.id.terms);
        webview.setWebViewClient(new MyWebViewClient());
        // The page is read from the APK's assets folder, so it displays without network access.
        webview.loadUrl("file:///android_asset/terms.html");

        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setBuiltInZoomControls(true);// 设置是否开启缩放功能

        TextView tv = (TextView) rootView.findViewById(R.id.textView);
        Context ctx = inflater.getContext();
        // The typeface is created again from the asset file each time the view is created; the
        // same light font is used by the other setup screens.
        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(),
                "fonts/CentraleSans-Light.otf");
        tv.setTypeface(typeFace);

        return rootView;
    }


    public static class Factory implements com.syriren.philips.HCWeSet.setup.AbstractSetupFragment.AbstractFactory {

        @Override
        public AbstractSetupFragment newInstance(AbstractSetupFragment.CreationContext context) {
            // The creation context is ignored; each call returns a new fragment with no arguments.
            return new philips_app_tos();
        }
    }

}
