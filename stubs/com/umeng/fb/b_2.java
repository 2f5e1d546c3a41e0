/*
 * Stand-in for the Umeng feedback SDK's conversation, which no registry serves: the items stored as
 * one JSONArray under the conversation's key (each item's "feedback_id") in the "feedback"
 * preferences, and a state derived from the items.
 */
package com.umeng.fb;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class b_2 {

	/** Normal: every item delivered; PureSending: some still on their way; PureFail: some failed. */
	public enum a {
		Normal, PureSending, PureFail
	}

	public List<a_2> f = new ArrayList<a_2>();
	public String c;
	public a b = a.Normal;

	public b_2(JSONArray json) throws JSONException {
		for (int i = 0; i < json.length(); i++) {
			a_2 item = new a_2(json.getJSONObject(i));
			f.add(item);
			if (item.g_2 == a_2.a.Fail) {
				b = a.PureFail;
			} else if (item.g_2 != a_2.a.OK && b == a.Normal) {
				b = a.PureSending;
			}
		}
		c = json.getJSONObject(0).getString("feedback_id");
	}
}
