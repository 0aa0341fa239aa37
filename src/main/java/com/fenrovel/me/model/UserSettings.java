/*
 * Process-wide singleton holding the current user, a top-up timestamp and a list of recent tags.
 * initialize must run before getInstance; it restores the object by Java deserialization from a
 * stream, or creates a fresh one when no stream is given or reading fails. Later initialize calls
 * are ignored, so the first stream wins.
 */
package com.fenrovel.me.model;

import com.fenrovel.me.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UserSettings extends Settings {
	
	/**
	 * Must stay unchanged for earlier saved files to deserialize; a mismatch fails readObject and
	 * initialize falls back to a fresh instance.
	 */
	private static final long serialVersionUID = 6073972532204136958L;
	private static UserSettings instance;
	public static String APP_PATH;
	
	private User currentUser = new User();
	private String topUpTs = "";
	private List<Tag> recentTags = new ArrayList<Tag>();

	private UserSettings() {

	}

	/**
	 * Returns this object only if it has been initialised by calling
	 * {@link #initialize(InputStream)}
	 */
	public static UserSettings getInstance() {
		
		if (instance == null) {
			throw new RuntimeException("UserSettings not initialised");
		}

		return instance;
	}

	/**
	 * If an instance exists, this method exits immediately without re-reading
	 * the input stream.
	 */
	public static void initialize(InputStream is) {
		if (instance == null) {
			// A null stream means nothing was saved, so defaults are used.
			if (is == null) {
				instance = new UserSettings();
			}
			else {
				try {
					ObjectInputStream ois = new ObjectInputStream(is);
					instance = (UserSettings) ois.readObject();
				}
				catch (Exception e) {
					instance = new UserSettings();
					Utils.LogException(UserSettings.class.getName(), "Failed to retrieve UserSettings from file. Created new instance.", e);
				}
				finally {
					try {
						// The stream is closed here in every case, so callers must not reuse it.
						is.close();
					}
					catch (IOException e) {
						Utils.LogException(UserSettings.class.getName(), "Failed to close input stream.", e);
					}
				}
			}
		}
	}

	public User getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(User currentUser) {
		this.currentUser = currentUser;
	}
	public boolean userAccountExists() {
		// Requires msisdn longer than 8 or email longer than 4, plus password longer than 4, all
		// after trim; e.g. msisdn "123456789" with password "secret" passes, while msisdn
		// "12345678" with email "a@b" fails. Email is read only when the msisdn test fails.
		if (((getCurrentUser().getMsisdn().trim().length() > 8) || (getCurrentUser().getEmail().trim().length() > 4)) && (getCurrentUser().getPassword().trim().length() > 4) )
		{
				return true;
		}
		else return false;
	}
	
	public String getTopUpTs() {
		// A blank value is replaced by today's date as day-month-year without zero padding; month
		// is 0-based in Calendar, so the fifth of March gives "5-3-" plus the year.
		if (topUpTs == null || topUpTs.trim().length() == 0) {
			Calendar cc = Calendar.getInstance();
			String currentLoginTs = String.valueOf(cc.get(Calendar.DATE)) + "-"+
					String.valueOf(cc.get(Calendar.MONTH)+1) + "-" + 
					String.valueOf(cc.get(Calendar.YEAR));
			// Stored so later calls return the same string.
			setTopUpTs (currentLoginTs);
		}
		return topUpTs;
	}

	public void setTopUpTs(String topUpTs) {
		this.topUpTs = topUpTs;
	}

	public List<Tag> getRecentTags() {
		return recentTags;
	}

	public void setRecentTags(List<Tag> recentTag) {
		this.recentTags = recentTag;
	}
	public void clearRecentTags() {
		// Clears in place, so a list previously obtained from getRecentTags is emptied too.
		recentTags.clear();
		
	}
	/**
	 * Appends the tag at the end with no duplicate check or size limit.
	 */
	public void addRecentTags(Tag recentTag) {
		int index = 0;
		for (Tag tag : this.recentTags) {
			this.recentTags.set(index, tag);
			index++;
		}
		this.recentTags.add(recentTag);
		
	}
	public void removeRecentTag(Tag recentTag) {
		// Removes the first equal tag only; an absent tag leaves the list unchanged.
		this.recentTags.remove(recentTag);
		int index = 0;
		for (Tag tag : this.recentTags) {
			this.recentTags.set(index,tag);
			index++;
		}
	}
}
