/*
 * Data holder for one feed post, with every value kept as a String, counts and dates included. The
 * Parcel constructor and writeToParcel read and write the nine fields in the same fixed order.
 * CREATOR is what Android uses to rebuild a Post from a Parcel, so it must stay public, static and
 * named CREATOR.
 */
package com.fenrovel.me.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A feed post. Parcelable, since it is handed to the comments screen in a Bundle.
 */
public class Post implements Parcelable {

	private String post_id;
	private String caption;
	private String url_links;
	private String date_created;
	private String total_likes;
	private String total_comments;
	private String image_path;
	private String user_name;
	private String user_profile_pic;

	/**
	 * Empty constructor for code that fills a Post through its setters.
	 */
	public Post() {
	}

	/**
	 * Must read in exactly the order writeToParcel writes; swapping two lines would silently put,
	 * say, the caption into url_links. Null fields survive the round trip, since readString
	 * returns null where writeString wrote null.
	 */
	protected Post(Parcel in) {
		post_id = in.readString();
		caption = in.readString();
		url_links = in.readString();
		date_created = in.readString();
		total_likes = in.readString();
		total_comments = in.readString();
		image_path = in.readString();
		user_name = in.readString();
		user_profile_pic = in.readString();
	}

	public static final Creator<Post> CREATOR = new Creator<Post>() {
		@Override
		public Post createFromParcel(Parcel in) {
			return new Post(in);
		}

		@Override
		public Post[] newArray(int size) {
			return new Post[size];
		}
	};

	@Override
	public int describeContents() {
		// None of the fields are file descriptors, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order defines the layout the Parcel constructor reads; a new field must go at the
		// same position in both.
		dest.writeString(post_id);
		dest.writeString(caption);
		dest.writeString(url_links);
		dest.writeString(date_created);
		dest.writeString(total_likes);
		dest.writeString(total_comments);
		dest.writeString(image_path);
		dest.writeString(user_name);
		dest.writeString(user_profile_pic);
	}

	public String getPost_id() {
		return post_id;
	}

	public void setPost_id(String post_id) {
		this.post_id = post_id;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getUrl_links() {
		return url_links;
	}

	public void setUrl_links(String url_links) {
		this.url_links = url_links;
	}

	public String getDate_created() {
		return date_created;
	}

	public void setDate_created(String date_created) {
		this.date_created = date_created;
	}

	public String getTotal_likes() {
		return total_likes;
	}

	public void setTotal_likes(String total_likes) {
		this.total_likes = total_likes;
	}

	public String getTotal_comments() {
		return total_comments;
	}

	public void setTotal_comments(String total_comments) {
		this.total_comments = total_comments;
	}

	public String getImage_path() {
		return image_path;
	}

	public void setImage_path(String image_path) {
		this.image_path = image_path;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_profile_pic() {
		return user_profile_pic;
	}

	public void setUser_profile_pic(String user_profile_pic) {
		this.user_profile_pic = user_profile_pic;
	}
}
