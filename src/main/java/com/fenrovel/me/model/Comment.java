/*
 * Plain data holder for one comment. CommentListAdapter reads the user name, the text and the
 * elapsed-time string from it. All values are kept as strings, including the date and the elapsed
 * time, which are shown as given without parsing.
 */
package com.fenrovel.me.model;

/**
 * A comment on a post.
 */
public class Comment {

	private String comment;
	private String date_created;
	private String user_id;
	private String user_name;
	private String comment_time_elapsed;

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setDate_created(String date_created) {
		this.date_created = date_created;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getComment_time_elapsed() {
		return comment_time_elapsed;
	}

	public void setComment_time_elapsed(String comment_time_elapsed) {
		this.comment_time_elapsed = comment_time_elapsed;
	}
}
