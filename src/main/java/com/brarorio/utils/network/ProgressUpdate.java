/*
 * Declares callbacks for a download's status and length, its per-URL progress sizes, and its end.
 */
package com.brarorio.utils.network;

public interface ProgressUpdate {
	public void preDownload(int status, int length);
	public void updateProgress(String url, int downloadsize, int totalsize);
	public void endDownload();
}
