/*
 * Shows the Spotify Connect web page in a WebView, with a cancelable progress dialog over it while
 * the page loads. The dialog field is the state three methods share. onCreateView opens the dialog
 * before calling loadUrl, MyWebViewClient.onPageFinished dismisses it, and onDestroyView dismisses
 * it if it is still showing. That way leaving the screen mid-load also closes it. Back sends BACK
 * to the delegate.
 */
package com.syriren.philips.HCWeSet.setup;

import android.app.ProgressDialog;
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

public class philips_spotify_tutorial extends AbstractSetupFragment{
    private Context ctx;
    private ProgressDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.philips_spotify_tutorial, container, false);
        ctx = inflater.getContext();
        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");

        rootView.findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                assert (getDelegate() != null);
                if (getDelegate() != null) {
                    getDelegate().onEvent(Event.BACK);
                }
            }
        });


        WebView view2 = (WebView) rootView.findViewById(R.id.webview_spotify_tutorial);
        view2.setWebViewClient(new MyWebViewClient());
        // The dialog belongs to the activity rather than to this view, so it has to be closed by
        // hand; setCancelable lets the user close it with back without waiting for the page.
        dialog= ProgressDialog.show(getActivity(),null,getString(R.string.strLoading));
        dialog.setCancelable(true);

        view2.loadUrl("https://spotify.com/connect");
        view2.getSettings().setSupportZoom(true);
        view2.getSettings().setBuiltInZoomControls(true);
        view2.getSettings().setJavaScriptEnabled(true); // enable javascript


        // set up text font style
        TextView tv = (TextView) rootView.findViewById(R.id.textView15);
        tv.setTypeface(typeFace);
        String str = getActivity().getResources().getString(R.string.strSpotifyTutorial);
        tv.setText(str);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // If the view goes away before any page finishes, the dialog would otherwise stay on
        // screen over the next screen; the isShowing check skips a dialog already closed by
        // onPageFinished.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroyView();
    }

    public static class Factory implements AbstractFactory {

        public Factory() {
        }

        @Override
        public AbstractSetupFragment newInstance(CreationContext context) {
            return new philips_spotify_tutorial();
        }
    }

    // webview client
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link and redirect loads in this same WebView; returning true keeps the system
            // from opening an outside browser.
            view.loadUrl(url);
            return true;
        }
        /**
         * onPageFinished can run for each page loaded, including every followed link, so dismiss
         * may be called again on a dialog that is already closed.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // hide the loading dialog once the page is shown
            dialog.dismiss();
        }
    }
}
