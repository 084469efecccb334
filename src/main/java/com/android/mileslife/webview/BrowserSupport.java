/*
 * Callbacks receiving an integer progress value and a title string.
 */
package com.android.mileslife.webview;

public interface BrowserSupport {
	void onProgressUpdate(int current); 
	void onShowWebTitle(String title);
}
