/*
 * Holds instance helpers that build handler Messages and static helpers for saving settings,
 * logging and starting screens. The instance form only keeps a Context. Messages carry their
 * payload in a data Bundle: "info" for normal results and "ERROR" for failures.
 */
package com.fenrovel.me.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.ObjectOutputStream;

/**
 * Helpers shared by the services and screens.
 */
public class Utils {

	private final Context context;

	public Utils(Context context) {
		this.context = context;
	}

	/**
	 * A handler message whose data holds the given text under "info".
	 */
	public Message generateMessage(String info) {
		// Message.obtain takes a Message from the shared pool rather than allocating a new one.
		Message message = Message.obtain();
		Bundle data = new Bundle();
		data.putString("info", info);
		message.setData(data);
		return message;
	}

	/**
	 * A handler message whose data holds the error under "ERROR", which BaseHandler throws and
	 * reports to the user.
	 */
	public Message generateErrorMessage(Exception error) {
		// Built on generateMessage, so the Bundle also holds a null "info" beside the error.
		Message message = generateMessage(null);
		message.getData().putSerializable("ERROR", error);
		return message;
	}

	/**
	 * Writes the settings object to the private file named after its class, where
	 * Application.onCreate reads it back.
	 */
	public static void saveSettingsInstance(Object settings, Class<?> settingsClass, Context context) {
		// MODE_PRIVATE replaces any earlier file, and try-with-resources closes the stream even
		// when writing fails.
		try (ObjectOutputStream oos = new ObjectOutputStream(context.openFileOutput(settingsClass.getName(), Context.MODE_PRIVATE))) {
			oos.writeObject(settings);
		} catch (Exception e) {
			LogException(Utils.class.getName(), "Failed to save " + settingsClass.getName(), e);
		}
	}

	public static void LogException(String tag, String message, Exception e) {
		Log.e(tag, message, e);
	}

	public static void startActivity(Context context, Class<?> activityClass) {
		context.startActivity(new Intent(context, activityClass));
	}
}
