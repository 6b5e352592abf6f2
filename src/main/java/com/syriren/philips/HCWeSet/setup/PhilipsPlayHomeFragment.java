/*
 * Builds the collapsed home screen of the setup flow: a menu button and a plus button that pass
 * events to the delegate, and four music-service icons. Each icon's handler asks the package
 * manager for the app's launch intent and starts it when it exists. Otherwise it opens the store's
 * market: link, and it falls back to the web store page when no activity handles that scheme. The
 * plus button stores this screen in PHILIPS_UI.PreviousState before sending NEXT, so the state is
 * recorded when the delegate handles the event. The title and info texts get a light font loaded
 * from assets.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;

public class PhilipsPlayHomeFragment extends AbstractSetupFragment {
	private ImageView iv_googleplaymusic, iv_tunein, iv_spotify, iv_pandora, iv_iheartradio, iv_rdio;
	/**
	 * Set from the inflater in onCreateView and read later by the icon click handlers to reach the
	 * package manager.
	 */
	private Context ctx;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View rootView = inflater.inflate(R.layout.philips_play_home_close, container, false);
		
		rootView.findViewById(R.id.imageViewMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The assert only fires when Java assertions are enabled; the null check below is
                // what guards the call at run time.
                assert getDelegate() != null;
                if (getDelegate() != null) {                	
                	getDelegate().onEvent(Event.SETUP);
                }
            }
        });
		rootView.findViewById(R.id.imageViewPlus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                assert getDelegate() != null;
                // Written before NEXT is sent, so the global already names this screen when the
                // delegate acts on the event.
                PHILIPS_UI.PreviousState = State.PHILIPS_PLAY_HOME;
                if (getDelegate() != null) {                	
                	getDelegate().onEvent(Event.NEXT);
                }
            }
        });
		
        // Assigned before any icon can be tapped, since the handlers only run once the returned
        // view is on screen.
        ctx = inflater.getContext();
		
		// Each icon launches the installed app, otherwise opens its store page
		iv_googleplaymusic  = (ImageView) rootView.findViewById(R.id.google_play_music);
		iv_googleplaymusic.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
					PackageManager pm = ctx.getPackageManager();
					Intent intent = new Intent();
					// getLaunchIntentForPackage returns null when the package is not installed or
					// has no launchable activity, which selects the store branch below.
					intent = pm.getLaunchIntentForPackage("com.google.android.music");
					if (intent != null) {
						startActivity(intent);
					}				
					else
					{
						try{
							// A market: URI needs a store app to handle it; without one
							// startActivity throws ActivityNotFoundException and the web URL is
							// used instead.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.music")));
						} catch (ActivityNotFoundException anfe) {
							startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.music")));
				          }
					}
			}
		});
		
		// Same launch-or-store pattern as above, keyed on the package tunein.player.
		iv_tunein = (ImageView) rootView.findViewById(R.id.tune_in);
		iv_tunein.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
					PackageManager pm = ctx.getPackageManager();
					Intent intent = new Intent();
					intent = pm.getLaunchIntentForPackage("tunein.player");
					if (intent != null) {
						startActivity(intent);
					}				
					else
					{
						try{
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=tunein.player")));
						} catch (ActivityNotFoundException anfe) {
							startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/details?id=tunein.player")));					
				          }
					}
			}
		});
		
		// Same launch-or-store pattern, keyed on com.spotify.music.
		iv_spotify = (ImageView) rootView.findViewById(R.id.spotify);
		iv_spotify.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
					PackageManager pm = ctx.getPackageManager();
					Intent intent = new Intent();
					intent = pm.getLaunchIntentForPackage("com.spotify.music");
					if (intent != null) {
						startActivity(intent);
					}				
					else
					{
						try{
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.spotify.music")));
						} catch (ActivityNotFoundException anfe) {
							startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/details?id=com.spotify.music")));
					   }
					}
			}
		});
		
		// Same launch-or-store pattern, keyed on com.rdio.android.ui.
		iv_rdio = (ImageView) rootView.findViewById(R.id.rdio);		
		iv_rdio.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
					PackageManager pm = ctx.getPackageManager();
					Intent intent = new Intent();
					intent = pm.getLaunchIntentForPackage("com.rdio.android.ui");
					if (intent != null) {
						startActivity(intent);
					}				
					else
					{
						try{
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.rdio.android.ui")));
						} catch (ActivityNotFoundException anfe) {
							startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/details?id=com.rdio.android.ui")));		
				 }
					}
			}
		});
		
        // One Typeface instance is shared by the title and info views.
        Typeface typeFace=Typeface.createFromAsset(ctx.getAssets(),"fonts/CentraleSans-Light.otf");
        TextView title = (TextView)rootView.findViewById(R.id.textView15);
        title.setTypeface(typeFace);
        TextView info = (TextView)rootView.findViewById(R.id.info);
        info.setTypeface(typeFace);
		
		return rootView;
	}
	
	/**
	 * Returns a new fragment on each call; the CreationContext argument is not used.
	 */
	public static class Factory implements AbstractSetupFragment.AbstractFactory {
        @Override
        public AbstractSetupFragment newInstance(CreationContext context) {
            return new PhilipsPlayHomeFragment();
        }
    }
}
