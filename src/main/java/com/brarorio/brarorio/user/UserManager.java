/*
 * Process-wide holder of the signed-in User, cached in memory and persisted as JSON in the private
 * "user" SharedPreferences file under "user_json". The lazily created singleton loads stored JSON
 * on construction, and getUser retries while nothing is cached. setUser both caches and saves, so
 * the stored copy follows the in-memory one; logoff and setUser(null) both clear them.
 */
package com.brarorio.brarorio.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarorio.brarorio.common.AppUtils;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

public class UserManager {

	public static final String SHARED_PREF = "user";
	public static final String USER_JSON = "user_json";

	private Context mContext;
	private SharedPreferences mShared;
	private User mUser;

	private static UserManager mUserManager;

	private UserManager(Context context) {
		mContext = context;
		mUser = null;
		mShared = mContext.getSharedPreferences(SHARED_PREF,
				Context.MODE_PRIVATE);
		initUser();
	}

	public synchronized static UserManager getInstance() {
		if (mUserManager == null) {
			mUserManager = new UserManager(AppUtils.getAppContext());
		}
		return mUserManager;
	}

	private void saveUserJson(String userJson) {
		mShared.edit().putString(USER_JSON, userJson).commit();
	}

	public String getUserJson() {
		String userJson = mShared.getString(USER_JSON, null);
		return userJson;
	}

	private void initUser() {
		if (mUser == null) {
			String uerJson = getUserJson();
			// Same rule as the IM cache: only a trimmed string longer than one character is
			// parsed.
			if (uerJson != null && uerJson.trim().length() > 1) {
				JSONDeserializer<User> deserializer = new JSONDeserializer<User>();
				mUser = deserializer.deserialize(uerJson, User.class);
			}
		}
	}

	public void logoff() {
		mUser = null;
		saveUserJson(null);
	}

	/**
	 * Returns null when no user is cached and the stored JSON is missing or blank.
	 */
	public User getUser() {
		initUser();
		return mUser;
	}

	public void setUser(User user) {
		mUser = user;
		if (mUser != null) {
			JSONSerializer serializer = new JSONSerializer();
			String userJson = serializer.exclude("*.class").serialize(user);
			saveUserJson(userJson);
		} else {
			saveUserJson(null);
		}
	}
}
