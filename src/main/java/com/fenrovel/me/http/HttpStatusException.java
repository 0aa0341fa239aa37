/*
 * Checked exception pairing an HTTP status code with the server's message. The message is kept as
 * the exception message, so getStatusMessage and getMessage return the same text.
 */
package com.fenrovel.me.http;

/**
 * A server answer with an error status, carrying the status code and the server's message.
 */
public class HttpStatusException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int httpStatus;

	public HttpStatusException(int httpStatus, String statusMessage) {
		super(statusMessage);
		this.httpStatus = httpStatus;
	}

	public int getHttpStatus() {
		return httpStatus;
	}

	public String getStatusMessage() {
		return getMessage();
	}
}
