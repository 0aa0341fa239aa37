/*
 * Stores two strings, the top-up days and top-up timestamp, in the app-private SharedPreferences
 * file "passco", reading them back on demand.
 */
package com.fenrovel.me.model;

import android.content.Context;
import android.content.SharedPreferences;

public class Modal {

	private static final String PREFS_NAME = "passco";
	private static final String TOPUPDAYS = "topupdays";
	private static final String TOPUPTS = "topupts";
	
	private String password;
	private String filename;
	private SharedPreferences preferences;

	public Modal(Context c) {
		this.preferences = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getTopUpDays() {
		
		// Returns null if the value was never set.
		return preferences.getString(TOPUPDAYS, null);
	}
		
	public void setTopUpDays(String topupdays) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(TOPUPDAYS, topupdays);

		// commit writes synchronously and returns a success flag, which is ignored here.
		editor.commit();
	}

	public String getTopupts() {
		
		return preferences.getString(TOPUPTS, null);

	}
	
	public void setTopupts(String topupts) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(TOPUPTS, topupts);

		editor.commit();
	}

}
