package com.selnelor.dlna.player;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {

	private static SharedPreferences preferences = null;
		
	public static void init(Context context){
		// MODE_MULTI_PROCESS (4), private to the app (MODE_PRIVATE)
		preferences =  context.getSharedPreferences("SETTINGS_SAVED", 4);
	}
	
	public static boolean putInt2(final String key, final int value) {
		return preferences.edit().putInt(key, value).commit();
	}
	
	public static int getInt(final String key) {
		return preferences.getInt(key, 0);
	}

}
