/*
 * Checked exception signalling that application setup failed; it carries only a message.
 */
package com.fenrovel.me.application;

/**
 * Thrown when the application could not be set up.
 */
public class ApplicationInitialisationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ApplicationInitialisationException(String message) {
		super(message);
	}
}
