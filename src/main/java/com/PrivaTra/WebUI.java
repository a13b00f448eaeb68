/*
 * A WebView that turns on JavaScript, loads the bundled worker page as soon as it is built, and
 * runs script strings inside it.
 */
package com.PrivaTra;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

public class WebUI extends WebView {
	public WebUI(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		loadUrl("file:///android_asset/worker.html");
	}

	public void ExecuteJS(String js) {
		// Before KitKat, evaluateJavascript is not available, so the script is run through a
		// javascript: URL instead; neither path returns a result.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) loadUrl("javascript:" + js);
		else evaluateJavascript(js, null);
	}
}
