/*
 * Stand-in for the Scoreloop score and sign-in service, which no registry serves: there is no such
 * service here, so starting and stopping it does nothing.
 */
package com.scoreloop.client.android.ui;

import android.content.Context;

public final class ScoreloopManagerSingleton {

	public static void init(Context context, String secret) {
	}

	public static void destroy() {
	}
}
