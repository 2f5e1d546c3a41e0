/*
 * Stand-in for the Umeng feedback SDK's post task, which no registry serves: it would send one
 * feedback item to Umeng's feedback server, which can't be had here, so it sends nothing.
 */
package com.umeng.fb.a;

import android.content.Context;

import org.json.JSONObject;

public class f implements Runnable {

	public f(JSONObject item, Context context) {
	}

	@Override
	public void run() {
	}
}
