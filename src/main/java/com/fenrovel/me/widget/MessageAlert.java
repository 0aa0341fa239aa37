/*
 * Displays a text in an AlertDialog whose OK button has no listener, so tapping it only dismisses
 * the dialog. The context must be able to show a window, such as an activity.
 */
package com.fenrovel.me.widget;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * Shows a message to the user in an alert dialog with an OK button.
 */
public class MessageAlert {

	public static void showMessage(String message, Context context) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton("OK", null)
				.show();
	}
}
