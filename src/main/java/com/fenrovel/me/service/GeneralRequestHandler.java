/*
 * Specializes BaseHandler by supplying its progress dialog, built from the label passed at
 * construction. Subclasses still provide processMessage to handle the reply.
 */
package com.fenrovel.me.service;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A handler whose progress dialog shows the label it was given.
 */
public abstract class GeneralRequestHandler extends BaseHandler {

	private final String label;

	public GeneralRequestHandler(Context context, String label) {
		super(context);
		this.label = label;
	}

	@Override
	protected ProgressDialog createProgressDialog() {
		// ProgressDialog.show creates and displays the dialog at once, with no title and the label
		// as its message.
		return ProgressDialog.show(context, null, label);
	}
}
