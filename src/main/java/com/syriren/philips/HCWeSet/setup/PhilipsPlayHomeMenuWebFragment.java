/*
 * Shows a web page in a WebView under a title bar with a back arrow. onCreateView inflates the
 * layout, wires the arrow to the delegate, sets up and loads the WebView, then fills the title.
 * The page and title come from getUrl and getTitle, which subclasses override. By default they
 * read the static PHILIPS_UI.Web_URL and Web_Title when the view is built, so those must already
 * hold the wanted values.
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

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;

/**
 * Shows the page the home menu picked (PHILIPS_UI.Web_URL) in a WebView, titled
 * PHILIPS_UI.Web_Title. The back arrow sends event 6.
 */
public class PhilipsPlayHomeMenuWebFragment extends AbstractSetupFragment {

    public static class Factory implements AbstractFactory {

        @Override
        public AbstractSetupFragment newInstance(CreationContext context) {
            return new PhilipsPlayHomeMenuWebFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_philips_multiroom_groups_web_view, container, false);

        rootView.findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no delegate set, a tap does nothing instead of throwing.
                if (getDelegate() != null) {
                    getDelegate().onEvent(Event.BACK);
                }
            }
        });

        WebView webview = (WebView) rootView.findViewById(R.id.webview_multiroom_groups_web_view);
        // Links open inside this view, not in an outside browser.
        webview.setWebViewClient(new MyWebViewClient());
        // These settings apply to every page the view loads, including links followed through
        // MyWebViewClient.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setBuiltInZoomControls(true);
        // The URL comes from getUrl, so a subclass changes the page just by overriding that
        // method.
        webview.loadUrl(getUrl());

        TextView tv = (TextView) rootView.findViewById(R.id.textView15);
        Context ctx = inflater.getContext();
        // The font is read from assets each time the view is created, and createFromAsset throws
        // if the file is missing.
        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");
        tv.setTypeface(typeFace);
        tv.setText(getTitle());

        return rootView;
    }

    /** The page to show: the one the home menu picked. */
    protected String getUrl() {
        return PHILIPS_UI.Web_URL;
    }

    protected String getTitle() {
        return PHILIPS_UI.Web_Title;
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
