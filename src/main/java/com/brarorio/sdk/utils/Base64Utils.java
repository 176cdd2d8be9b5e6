/*
 * Encodes bytes as a Base64 string using NO_WRAP, so the output has no line breaks.
 */
package com.brarorio.sdk.utils;

import android.util.Base64;

public class Base64Utils {

	public static String encodeToString(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
