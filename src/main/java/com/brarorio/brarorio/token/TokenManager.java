/*
 * Records which callback and request code belong to the latest token request; each request call
 * overwrites the callback and code stored by the one before, so only one pending request is held
 * at a time.
 */
package com.brarorio.brarorio.token;

import android.content.Context;

/**
 * Holds the access token state and the callback of the pending token request.
 */
public class TokenManager {
	// use for DEBUG
	private static final String TAG = TokenManager.class.getSimpleName();

	public static final String KEY_ACCESS_TOKEN = "access_token";

	public static final String KEY_EXPIRES_IN = "expires_in";

	private Context mContext;

	private int mRequestCode = -1;

	private String mAccessToken;

	private long mExpiresIn;

	private TokenCallBack mTokenCallBack;

	public interface TokenCallBack {
		void onTokenReady(int code);
	}

	public interface TokenInvalidCallBack {
		void onTokenInvalid();
	}

	public TokenManager(Context context) {
		this.mContext = context;
	}

	public void requestToken(TokenCallBack callBack) {
		mTokenCallBack = callBack;
		// -1 marks a request made without a caller code and clears any code left by an earlier
		// requestNewToken.
		mRequestCode = -1;

	}

	public void requestNewToken(TokenCallBack callBack, int requestCode) {
		mTokenCallBack = callBack;
		mRequestCode = requestCode;
	}
}
