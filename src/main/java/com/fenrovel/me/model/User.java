/*
 * Serializable holder of the account data the app sends to the backend and saves with the
 * settings. Every field is a String, so ids and the date of birth are stored as text. getFullName
 * is the only derived value.
 */
package com.fenrovel.me.model;

import java.io.Serializable;

/**
 * The app's user. Fields start empty, not null, because callers trim and log them.
 */
public class User implements Serializable {

	/**
	 * Fixed, so a saved user stays readable after changes that keep the serialized form
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id = "";
	private String username = "";
	private String email = "";
	private String password = "";
	private String device_id = "";
	private String keycode = "";
	private String blob_id = "";
	private String msisdn = "";
	private String country_code = "";
	private String user_type = "";
	private String dob = "";
	private String first_name = "";
	private String last_name = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getKeycode() {
		return keycode;
	}

	public String getBlob_id() {
		return blob_id;
	}

	public void setBlob_id(String blob_id) {
		this.blob_id = blob_id;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public String getCountry_code() {
		return country_code;
	}

	public void setCountry_code(String country_code) {
		this.country_code = country_code;
	}

	public String getUser_type() {
		return user_type;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

	public String getDob() {
		return dob;
	}

	public void setDob(String dob) {
		this.dob = dob;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

	/**
	 * Joins first and last name with one space and trims the ends, so a missing part leaves no
	 * stray space. "Ann" and "" give "Ann", and two empty names give "".
	 */
	public String getFullName() {
		return (first_name + " " + last_name).trim();
	}
}
