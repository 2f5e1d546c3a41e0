/*
 * Stand-in for the Umeng feedback SDK's stored feedback item, which no registry serves: the item's
 * JSON and its delivery state, read from the item's "state".
 */
package com.umeng.fb;

import java.util.Locale;

import org.json.JSONObject;

public class a_2 {

	/** Delivery states, stored in lower case, which is what the resend scan looks for ("fail"). */
	public enum a {
		Sending, Fail, OK, Resending;

		@Override
		public String toString() {
			return name().toLowerCase(Locale.ROOT);
		}
	}

	public JSONObject h;
	public a g_2 = a.OK;

	public a_2(JSONObject json) {
		h = json;
		String state = json.optString("state");
		for (a s : a.values()) {
			if (s.toString().equals(state)) {
				g_2 = s;
			}
		}
	}
}
