/*
 * Static wrapper around one shared preferences file for int settings; init must run first, because
 * putInt2 and getInt use the preferences field it sets.
 */
package com.selnelor.dlna.player;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {

	private static SharedPreferences preferences = null;
		
	public static void init(Context context){
		preferences =  context.getSharedPreferences("SETTINGS_SAVED", Context.MODE_MULTI_PROCESS);
	}
	
	public static boolean putInt2(final String key, final int value) {
		// commit writes synchronously and returns whether the write succeeded.
		return preferences.edit().putInt(key, value).commit();
	}
	
	public static int getInt(final String key) {
		// A missing key reads as 0.
		return preferences.getInt(key, 0);
	}

}
