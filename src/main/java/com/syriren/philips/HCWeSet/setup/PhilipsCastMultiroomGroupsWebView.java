/*
 * Shows a Cast groups title and loads a fixed web page into a WebView with zoom enabled, and the
 * back image sends BACK to the delegate. MyWebViewClient loads each link the page follows back
 * into the same WebView instead of handing it to another app.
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

public class PhilipsCastMultiroomGroupsWebView extends AbstractSetupFragment {
	public static class Factory implements AbstractSetupFragment.AbstractFactory {

		@Override
		public AbstractSetupFragment newInstance(CreationContext creation) {
			PhilipsCastMultiroomGroupsWebView setteingfragment = new PhilipsCastMultiroomGroupsWebView();
			return setteingfragment;
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_philips_multiroom_groups_web_view, container, false);

		rootView.findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				assert (getDelegate() != null);

				// Without a delegate the back tap is ignored.
				if (getDelegate() != null) {
					getDelegate().onEvent(Event.BACK);
				}
			}

		});

		WebView webview = (WebView) rootView.findViewById(R.id.webview_multiroom_groups_web_view);
		// The client is set before loadUrl so link navigation from the first page is already
		// routed through MyWebViewClient.
		webview.setWebViewClient(new MyWebViewClient());

		webview.loadUrl("https://www.google.com/cast/learn/audio/#multiroom");
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setBuiltInZoomControls(true);

		TextView tv = (TextView) rootView.findViewById(R.id.textView15);
		Context ctx = inflater.getContext();
		// The same Light font used by the other setup screens' titles.
		Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");
		tv.setTypeface(typeFace);
		String groupsTitle = getActivity().getResources().getString(R.string.strGoogleCastGroups);
		tv.setText(groupsTitle);

		return rootView;
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true marks the navigation as handled, so the page
			// stays inside this WebView.
			view.loadUrl(url);
			return true;
		}
	}
}
