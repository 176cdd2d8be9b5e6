/*
 * Callback through which page-loaded local-storage data reaches the host activity.
 */
package com.brarorio.brarorio.webview;

public interface JSObjectCallBack {

	public void onLocalStorageReady(String data);

}
