/*
 * Splash screen shown at launch. onCreate reads saved flags from the "Philips_data" preferences
 * into HCWeSetAppSettings and the shared PHILIPS_UI fields, sets up logging and crash handling,
 * and starts a background thread that looks up the country and stores it if it changed. It then
 * shows the welcome layout. Either a one-second delayed post or a tap on the icon opens
 * SetupActivity and finishes this activity.
 */
package com.syriren.philips.HCWeSet;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.syriren.core.logging.ALog;
import com.syriren.core.logging.LoggingManager;
import com.syriren.philips.HCWeSet.setup.SetupActivity;
import com.syriren.philips.HCWeSet.util.UnCaughtException;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ListSpeakersActivity  extends ActionBarActivity


{
	
	 private static final String TAG = (HCWeSetConstants.LOG_TAG + "-splsh");
	 private TextView textViewInfoHead,textViewInfoDetail;
	 private ImageView welcomeIcon;
	 private static int curIcon=1;
	 /**
	  * Starts as "SG" and is overwritten by the background country lookup with the value it reads.
	  */
	 private String strCountry = "SG";
    
	 
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		 // Window features have to be requested before any content view is set, so this runs
		 // before setContentView further down.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			     WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 
		 
		
		 
		super.onCreate(savedInstanceState);
		Log.v(TAG, "----");
		Log.v(TAG, "onCreate->Start->HCWeSet(BuildVariant->release)");
		SharedPreferences sp = getSharedPreferences("Philips_data", MODE_PRIVATE);
		// A missing key counts as true, so a fresh install is treated as the first run; nothing in
		// this activity writes the key back.
		Boolean isFirstRunOfApp= sp.getBoolean("isFirstRun", true);
		HCWeSetAppSettings.instance().setIsFirstRunOfApp(isFirstRunOfApp);
		PHILIPS_UI.isFirstTimeRun = isFirstRunOfApp;
        Log.v(TAG, "isFirstRunOfApp->" + isFirstRunOfApp);
        Log.v(TAG, "isLoggingEnabled->" + HCWeSetAppSettings.instance().isLoggingEnabled());
        // Only the log folder and file names are set here; file logging itself is switched on by
        // enableAppDeveloperMode in HCWeSetAppSettings.
        if (HCWeSetAppSettings.instance().isLoggingEnabled()) {
            LoggingManager.instance().enableLogging();
            if (HCWeSetAppSettings.instance().isLoggingToFileEnabled()) {
                LoggingManager.instance().setLogFolderName(HCWeSetAppSettings.LOG_FOLDER);
                LoggingManager.instance().setLogFileName(HCWeSetAppSettings.LOG_FILE);
            }
        }
        // Otherwise UnCaughtException becomes the default handler for uncaught exceptions on every
        // thread of the process.
        if (HCWeSetAppSettings.instance().useFabricCrashlytics()) {
            ALog.v(TAG, "useFabricCrashlytics->true");
            Fabric.with(this, new Crashlytics());
        }
        else
		{
           Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
        }

		
		// A missing key means not accepted, and the result is stored as the text "yes" or "no" in
		// CurDevInfo at Pos_TosAccptence.
		PHILIPS_UI.App_TOS_accept = sp.getBoolean("isAppTOSAccepted", false);
		if(false==PHILIPS_UI.App_TOS_accept)
		{
			 PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_TosAccptence] ="no";
		}
		else
		{
			 PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_TosAccptence] ="yes";
		}
		
	
		
		// The cached country, or "SG" if none is saved, is used until the background lookup
		// finishes.
		PHILIPS_UI.COUNTRY=sp.getString("Location",  "SG");
		// The editor is created on the UI thread but used only by the lookup thread, where the
		// blocking commit does not hold up the UI.
		final SharedPreferences.Editor editor = sp.edit(); 
		
		// Look up the country in the background and store it if it changed
		Thread checkcountry =  new Thread (new Runnable() {
			  @Override
			  public void run() {
				  String url = PHILIPS_UI.COUNTRY_LOOKUP_URL;
				  InputStream inputStream = null;
				  HttpURLConnection urlConnection = null;
				  try {
				      URL urlAcus = new URL(url);
				      urlConnection = (HttpURLConnection) urlAcus.openConnection();
				     
				      urlConnection.setDoOutput(true);
				      urlConnection.setChunkedStreamingMode(0);
				      inputStream=new BufferedInputStream(urlConnection.getInputStream());
					
				  } catch (Exception e) {

					// If the connection fails, inputStream stays null, so the reader below throws
					// and is caught by the second catch, and nothing is saved.
					e.printStackTrace();
				  }
				try {
					// The body is decoded as ISO-8859-1 and joined with newlines, then parsed as a
					// JSON object; for example {"country":"IN"} sets strCountry to "IN".
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							inputStream, "iso-8859-1"), 8);
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					inputStream.close();
					String strJson = sb.toString();
					JSONObject jsonObject= new JSONObject (strJson);
					strCountry=jsonObject.get("country").toString();
					
					// The value is only written when it differs. A saved "SG" and a lookup result
					// of "SG" cause no write.
					if(!PHILIPS_UI.COUNTRY.equals(strCountry)){
						PHILIPS_UI.COUNTRY=strCountry;
						editor.putString("Location", strCountry);
						editor.commit();
						}
					
				     } catch (Exception e) {
					e.printStackTrace();
				     } finally {
					// This releases the stream and connection on every path, including when
					// parsing fails before the close above.
					if (inputStream != null) {
						try { inputStream.close(); } catch (Exception ignored) { }
					}
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
				     }
			  }
		
		});
		checkcountry.start();
	
		
		
		setContentView(R.layout.philips_welcome);
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		welcomeIcon = (ImageView)findViewById(R.id.imageViewWelcome);
		textViewInfoDetail= (TextView)findViewById(R.id.textViewInfoDetail);
		Typeface typeFace=Typeface.createFromAsset(getAssets(),"fonts/CentraleSans-Light.otf");
		textViewInfoDetail.setTypeface(typeFace);
		// After 1000 ms this opens SetupActivity and finishes the splash screen. Tapping the icon
		// opens it sooner and cancels the delayed start, then finishes this activity as well.
		final Handler splashHandler = new Handler();
		splashHandler.postDelayed(new Runnable(){
	           
			
			  @Override
			  public void run() {
			 
			  
			      Intent i = new Intent(ListSpeakersActivity.this, SetupActivity.class);
			      startActivity(i);
			 
			      // close this activity
			      finish();
			  }
			 }, 1000);
			  // Tapping the icon skips the rest of the delay.
			  welcomeIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					// Passing null removes every pending post on this handler, so the delayed
					// runnable cannot start a second SetupActivity.
					splashHandler.removeCallbacksAndMessages(null);
					Intent intent = new Intent(ListSpeakersActivity.this, SetupActivity.class);
					startActivity(intent);
					finish();
					
					}
			  });
	 }

	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		 // Inflate the menu; this adds items to the action bar if it is present.
		 getMenuInflater().inflate(R.menu.list_speakers, menu);
		 return true;
	 }

	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		 // Handle action bar item clicks here.
		 int id = item.getItemId();
		
		 //noinspection SimplifiableIfStatement
		 if (id == R.id.action_settings) {
			 // The settings item is consumed here without any further action.
			 return true;
		 }
		
		 return super.onOptionsItemSelected(item);
	 }

	 @Override
	 protected void onPause() {
		 
	 super.onPause();
	
		 
	 }
	
}
