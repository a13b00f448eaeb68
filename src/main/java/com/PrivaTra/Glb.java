/*
 * Stores a static Context through init and writes debug logs under one tag.
 */
package com.PrivaTra;

import android.content.Context;
import android.util.Log;

public class Glb {
	public static Context context;

	public static void init(Context c) { context = c; }

	public static void DLog(String s) { Log.d("PrivaTra", s); }
}
