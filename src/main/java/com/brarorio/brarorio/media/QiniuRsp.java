/*
 * Upload credential response: an array of Identity entries, each pairing a token with a url.
 * identities is null until set, and the getter returns the stored array itself.
 */
package com.brarorio.brarorio.media;

public class QiniuRsp {

	private Identity[] identities;

	public Identity[] getIdentities() {
		return identities;
	}

	public void setIdentities(Identity[] identities) {
		this.identities = identities;
	}

	public static class Identity {

		private String token;
		private String url;

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
