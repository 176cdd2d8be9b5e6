/*
 * One system message: alert text, an optional url to open, an unread flag, and recTime in
 * milliseconds, which the list screen formats as date and time.
 */
package com.brarorio.brarorio.message;

public class SysMsg {
	private String alert;
	private String url;
	private boolean unread;
	private long recTime;

	public String getAlert() {
		return alert;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	public long getRecTime() {
		return recTime;
	}

	public void setRecTime(long recTime) {
		this.recTime = recTime;
	}
}
