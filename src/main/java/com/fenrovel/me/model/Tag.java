/*
 * Serializable holder for a tag's id and name, both kept as strings.
 */
package com.fenrovel.me.model;

import java.io.Serializable;

/**
 * A tag that posts and users are grouped by.
 */
public class Tag implements Serializable {

	/**
	 * Fixed, so serialized tags stay readable as long as the class layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String tag_id;
	private String name;

	public String getTag_id() {
		return tag_id;
	}

	public void setTag_id(String tag_id) {
		this.tag_id = tag_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
