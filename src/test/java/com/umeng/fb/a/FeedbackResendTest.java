/*
 * Seeds the "feedback" preferences with stored conversations and runs d on the test thread instead
 * of starting it. Each test then checks the stored item states and the broadcasts.
 */
package com.umeng.fb.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedbackResendTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences stored = app.getSharedPreferences("feedback", Context.MODE_PRIVATE);

	@Test
	public void aFailedItemIsMarkedResendingAndResent() throws Exception {
		// The key fb1 matches the items' feedback_id, and only the second item is in the fail
		// state; the test expects just that item to become resending and a postFeedbackFinished
		// broadcast to go out.
		stored.edit().putString("fb1", "[{\"feedback_id\":\"fb1\",\"state\":\"ok\",\"content\":\"hi\"},"
				+ "{\"feedback_id\":\"fb1\",\"state\":\"fail\",\"content\":\"again\"}]").commit();
		new d(app).run();
		JSONArray items = new JSONArray(stored.getString("fb1", null));
		assertEquals("ok", items.getJSONObject(0).getString("state"));
		assertEquals("resending", items.getJSONObject(1).getString("state"));
		assertEquals("postFeedbackFinished", shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void nothingIsBroadcastWhenNoItemFailed() {
		// An item whose state is ok counts as delivered even though its content mentions failing,
		// so no broadcast is expected.
		stored.edit().putString("fb2", "[{\"feedback_id\":\"fb2\",\"state\":\"ok\",\"content\":\"it fails\"}]").commit();
		new d(app).run();
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
	}
}
