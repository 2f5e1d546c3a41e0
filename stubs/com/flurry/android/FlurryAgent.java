/*
 * Stand-in for the Flurry analytics SDK: no registry serves a version with onStartSession(Context,
 * String), and there is no analytics service here, so sessions are neither recorded nor sent.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	/**
	 * The apiKey is ignored here, while the Flurry SDK starts a session for that key.
	 */
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
