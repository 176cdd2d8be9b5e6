/*
 * Pairs an int response code with a response body string; the code reads 0 until set and the body
 * reads null.
 */
package com.brarorio.http.request;

public class EtResponse {
	private int responseCode;
	private String responseBody;

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseBody() {
		return responseBody;
	}

	public void setResponseBody(String responseBody) {
		this.responseBody = responseBody;
	}
}
