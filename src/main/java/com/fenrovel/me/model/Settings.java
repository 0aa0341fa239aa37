/*
 * Common serializable base for settings classes that are written to a file and read back.
 */
package com.fenrovel.me.model;

import java.io.Serializable;

/**
 * Base of the settings objects that are saved to and restored from a file.
 */
public abstract class Settings implements Serializable {

	/**
	 * A fixed serialVersionUID stops Java serialization from deriving one from the class shape.
	 */
	private static final long serialVersionUID = 1L;
}
