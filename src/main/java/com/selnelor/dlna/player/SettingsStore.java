package com.selnelor.dlna.player;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {

	private static SharedPreferences preferences = null;
		
	public static void init(Context context){
		// MODE_MULTI_PROCESS (4) + MODE_WORLD_READABLE (1)
		preferences =  context.getSharedPreferences("SETTINGS_SAVED", 4 + 1);
	}
	
	public static boolean putInt2(final String key, final int value) {
		return preferences.edit().putInt(key, value).commit();
	}
	
	public static int getInt(final String key) {
		return preferences.getInt(key, 0);
	}

}
