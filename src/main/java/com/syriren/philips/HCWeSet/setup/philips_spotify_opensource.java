/*
 * Shows Spotify's open-source page in a WebView under a heading in the light font, with a back
 * button that sends BACK to the delegate. Every URL the page tries to open goes through the
 * private MyWebViewClient. That client turns mailto: links into an email send intent and loads any
 * other link in the same WebView. The nested Factory returns a new instance and ignores its
 * context.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.MailTo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.R;

public class philips_spotify_opensource extends AbstractSetupFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This reuses the tutorial screen's layout, so the ids webview_spotify_tutorial,
        // textView15 and imageViewBack must stay in philips_spotify_tutorial.
        View rootView = inflater.inflate(R.layout.philips_spotify_tutorial, container, false);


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
        // The client is set before loadUrl so that links the page follows are passed to
        // shouldOverrideUrlLoading.
        view2.setWebViewClient(new MyWebViewClient());
        view2.loadUrl("https://www.spotify.com/opensource/");
        view2.getSettings().setSupportZoom(true);
        view2.getSettings().setBuiltInZoomControls(true);
        view2.getSettings().setJavaScriptEnabled(true); // enable javascript


        // set up text font style
        TextView tv = (TextView) rootView.findViewById(R.id.textView15);
        Context ctx = inflater.getContext();
        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");
        tv.setTypeface(typeFace);
        String str = getActivity().getResources().getString(R.string.strSpotifyOpenSource);
        tv.setText(str);

        return rootView;
    }

    public static class Factory implements AbstractFactory {

        public Factory() {
        }

        @Override
        public AbstractSetupFragment newInstance(CreationContext context) {
            return new philips_spotify_opensource();
        }
    }

    // webview client
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // For a mailto: link, MailTo.parse splits out the recipient and subject, and the
            // message/rfc822 type asks for an app that can send mail. The body is a single space.
            if (url.startsWith("mailto:")) {
                MailTo mt = MailTo.parse(url);
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("message/rfc822");

                i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                i.putExtra(Intent.EXTRA_TEXT, " ");
                startActivity(i);

            } else {
                view.loadUrl(url);
            }
            // Returning true in both branches tells the WebView the app has handled the URL: mail
            // goes to another app, and other links are loaded again in this same view rather than
            // handed to a browser.
            return true;
        }
    }
}
