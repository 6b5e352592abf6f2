/*
 * Builds a setup screen with a button that opens the Spotify app or its store listing, and it
 * passes back and next taps to the fragment's delegate as BACK and NEXT events. onCreateView
 * inflates the layout and keeps the inflater's context in ctx for the button handler. It then
 * wires three click listeners, applies the light font to six text views and the bold font to the
 * title. The nested Factory makes a fresh instance each time and ignores its creation context.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.R;

public class philips_spotify_connect extends AbstractSetupFragment {
    private Context ctx;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.philips_spotify_connect, container, false);
        // ctx is kept in a field because the Spotify button's listener reads it later, after
        // onCreateView has returned.
        ctx = inflater.getContext();
        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");

        rootView.findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The assert only fires when assertions are enabled; the null check below is what
                // guards normal runs, where a missing delegate makes the tap do nothing.
                assert (getDelegate() != null);
                if (getDelegate() != null)
                    getDelegate().onEvent(Event.BACK);
            }
        });
        Button OpenSpotifyApp  = (Button) rootView.findViewById(R.id.ButtonOpenSpotify);
        OpenSpotifyApp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Launch the Spotify app, or fall back to its store page
                PackageManager pm = ctx.getPackageManager();
                Intent intent = new Intent();
                // getLaunchIntentForPackage returns null when the package isn't installed or has
                // no launch activity, so the Intent built just above is always replaced, and null
                // picks the store route.
                intent=pm.getLaunchIntentForPackage("com.spotify.music");
                if(intent!=null) startActivity(intent);
                else{
                    // The market: link needs an installed store app to resolve it; if none does,
                    // startActivity throws ActivityNotFoundException and the same listing is
                    // opened as a web page instead.
                    try{
                        Intent AppMarket =
                                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.spotify.music"));
                        startActivity(AppMarket);
                    }catch(ActivityNotFoundException anfe){
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.spotify.music")));
                    }
                }
            }

        });

        TextView tv = (TextView) rootView.findViewById(R.id.textView15);
        tv.setTypeface(typeFace);
        String str = getActivity().getResources().getString(R.string.strSpotifyTutorial);
        tv.setText(str);

        // The Spotify button is fetched again as a TextView, which works because Button extends
        // TextView, so its font can be set like the other texts.
        TextView tv1 = (TextView) rootView.findViewById(R.id.ButtonOpenSpotify);
        tv1.setTypeface(typeFace);

        TextView tv2 = (TextView) rootView.findViewById(R.id.content);
        tv2.setTypeface(typeFace);

        TextView tv3 = (TextView) rootView.findViewById(R.id.connect);
        tv3.setTypeface(typeFace);

        TextView tv4 = (TextView) rootView.findViewById(R.id.connect2);
        tv4.setTypeface(typeFace);

        TextView tv5 = (TextView) rootView.findViewById(R.id.link);
        tv5.setTypeface(typeFace);

        // Tapping the link text, not a button, moves the setup flow forward with NEXT.
        tv5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getDelegate() != null)
                    getDelegate().onEvent(Event.NEXT);
            }
        });


        // The same variable now holds the bold face, but the views above already got the light
        // one, so only the title is bold.
        typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Bold.otf");
        TextView tv6 = (TextView) rootView.findViewById(R.id.title);
        tv6.setTypeface(typeFace);

        return rootView;
    }

    /**
     * Lets the setup flow create this screen without naming its class; the CreationContext
     * argument is not used.
     */
    public static class Factory implements AbstractFactory {

        public Factory() {
        }

        @Override
        public AbstractSetupFragment newInstance(CreationContext context) {
            return new philips_spotify_connect();
        }
    }
}
