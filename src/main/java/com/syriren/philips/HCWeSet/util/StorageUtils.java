package com.syriren.philips.HCWeSet.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

/**
 * A static utility class to manage data storage.
 */
public class StorageUtils
{
	/** The shared preference file to store data in. */
	private static final String SHARED_PREF_FILE_NAME = "com.syriren.philips.HCWeSet.util.storage";

	/** Speaker IP address key value. */
	private static final String SHARED_PREF_NAME_SPEAKER_IP = "SpeakerIpAddress";

	/** Fetch the boolean flag for if the app is being launched for the first time. */
	private static final String SHARED_PREF_IS_INITIAL_LAUNCH = "IsInitialLaunch";

	/** The default IP address. */
	private static final String DEFAULT_IP_ADDRESS= "192.168.1.2";

	/** Private constructor to prevent object creation. */
	private StorageUtils()
	{}

	/**
	 * Fetch the speakers IP address.
	 *
	 * @param activity
	 * 		The application activity.
	 * @return
	 * 		The speaker IP address.
	 */
	public static String getSpeakerIp(@NonNull Activity activity)
	{
		// Assertions are normally not enabled on Android, so a null activity fails at the next
		// call instead.
		assert activity != null;
		// Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
		final SharedPreferences settings = activity.getSharedPreferences(SHARED_PREF_FILE_NAME, 0);
		// Returns the default address until saveSpeakerIp has stored one.
		return settings.getString(SHARED_PREF_NAME_SPEAKER_IP, DEFAULT_IP_ADDRESS);
	}

	/**
	 * Save the speakers IP address.
	 *
	 * @param activity
	 * 		The application activity.
	 * @param speakerIp
	 * 		The speakers IP address.
	 */
	public static void saveSpeakerIp(@NonNull Activity activity, @NonNull String speakerIp)
	{
		assert activity != null;
		assert speakerIp != null;

		final SharedPreferences settings = activity.getSharedPreferences(SHARED_PREF_FILE_NAME, 0);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putString(SHARED_PREF_NAME_SPEAKER_IP, speakerIp);

		// apply() writes to disk in the background. A read right after this call still sees the
		// new value through the shared in-memory copy.
		editor.apply();
	}

	/**
	 * Check if the app is being launched for the first time since installation.
	 *
	 * @param activity
	 * 		Given activity.
	 * @return boolean
	 * 		Result of check.
	 */
	public static boolean isInitialAppLaunch(@NonNull Activity activity)
	{
		assert activity != null;
		final SharedPreferences settings = activity.getSharedPreferences(SHARED_PREF_FILE_NAME, 0);
		// Reports true until appLaunched has stored false, including after the app data is
		// cleared.
		return settings.getBoolean(SHARED_PREF_IS_INITIAL_LAUNCH, true);
	}

    /**
     * Indicate the first app launch has been and gone and save in storage.
     *
     * @param activity
     * 		Given activity.
     */
	public static void appLaunched(@NonNull Activity activity)
		{
		assert activity != null;

		final SharedPreferences settings = activity.getSharedPreferences(SHARED_PREF_FILE_NAME, 0);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(SHARED_PREF_IS_INITIAL_LAUNCH, false);
		editor.apply();
	}
}
