/*
 * Shows a titled screen holding a WebView that opens a fixed privacy help page, with a back arrow
 * that sends BACK to the delegate. MyWebViewClient loads every link the user follows into the same
 * WebView. Zoom is turned on so the page can be scaled.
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

public class philips_settings_learn_google_privacy extends AbstractSetupFragment {

    public static class Factory implements AbstractFactory {

        @Override
        public AbstractSetupFragment newInstance(CreationContext context) {
            return new philips_settings_learn_google_privacy();
        }
    }

    public philips_settings_learn_google_privacy() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView =  inflater.inflate(R.layout.fragment_philips_settings_learn_google_privacy, container, false);


        rootView.findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Java assertions are off unless enabled, so the null check below is what guards
                // the call.
                assert getDelegate() != null;
                if(getDelegate()!=null) {
                    getDelegate().onEvent(Event.BACK);
                }//if(getDelegate()!=null)
            }
        });

        WebView webview = (WebView)rootView.findViewById(R.id.webview_learn_privacy);
        // The client is set before loading, so navigation out of the first page already goes
        // through it.
        webview.setWebViewClient(new MyWebViewClient());
        webview.loadUrl("https://support.google.com/googlecast/answer/6076570");
        // Zoom settings belong to the view, so they apply to this page and to any page opened from
        // it.
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setBuiltInZoomControls(true);

        Context ctx = inflater.getContext();
        // The typeface is loaded from the app's assets each time the view is created and is
        // applied only to the title.
        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(),
                "fonts/CentraleSans-Light.otf");

        TextView titleView = (TextView) rootView.findViewById(R.id.textView15);
        String title = getActivity().getResources().getString(R.string.strSwLearnGooglePrivacy);
        titleView.setTypeface(typeFace);
        titleView.setText(title);


        return rootView;
    }

    /**
     * Each link is loaded into this same WebView, and returning true tells the WebView the app has
     * handled the navigation itself.
     */
    private class MyWebViewClient extends WebViewClient  {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            webview.loadUrl(url);
            return true;
        }
    }
}
