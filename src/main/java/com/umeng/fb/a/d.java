/*
 * Runs as a thread that scans the private "feedback" SharedPreferences for stored JSON arrays
 * containing "fail" and wraps each one as a b_2. For each a_2 item whose g_2 is a_2.a.Fail, it
 * marks the item Resending in storage and queues an f task for it on a pool of three threads
 * shared by every d instance. When at least one task is queued, it broadcasts
 * "postFeedbackFinished" right after queuing, without waiting for the tasks.
 */
package com.umeng.fb.a;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.umeng.common.b.g;
import com.umeng.fb.a_2;
import com.umeng.fb.b_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

public class d extends Thread {
    private Context context;
    private static ExecutorService executor = Executors.newFixedThreadPool(3);

    
	public d(Context context) {
	    this.context = context;
	}
	
    @Override
    public void run() {
        List<b_2> feedbacks = new ArrayList<b_2>();
        SharedPreferences sharedPreferences = context.getSharedPreferences("feedback", Context.MODE_PRIVATE);
        Set<String> keys = sharedPreferences.getAll().keySet();
        for (String key : keys) {
            String jsonString = sharedPreferences.getString(key, null);
            // Entries for which g.c is true, that lack "fail", or that fail to parse are skipped
            // silently.
            if (!g.c(jsonString)) {
                if (jsonString.indexOf("fail") != -1) {
                    try {
                        JSONArray jsonArray = new JSONArray(jsonString);
                        feedbacks.add(new b_2(jsonArray));
                    } catch (Exception e) {
                    }
                }
            }
        }
        boolean resend = false;
        for (b_2 feedback : feedbacks) {
            // Feedbacks whose b is Normal or PureSending are not resent.
            if (feedback.b != b_2.a.Normal) {
                if (feedback.b == b_2.a.PureSending) continue;
                int pos = -1;
                for (a_2 item : feedback.f) {
                    pos ++;
                    if (item.g_2 == a_2.a.Fail) {
                        // The stored array is re-read for each failed item, so an earlier rewrite
                        // of another position under the same key is kept; pos must match the
                        // item's index in that array.
                        String jsonString = sharedPreferences.getString(feedback.c, null);
                        try {
                            JSONArray jsonArray = new JSONArray(jsonString);
                            jsonArray.put(pos, item.h.put("state", a_2.a.Resending));
                            sharedPreferences.edit().putString(feedback.c, jsonArray.toString()).commit();
                        } catch (JSONException e) {
                            // If the stored array can't be parsed or updated, this item is not
                            // queued and the loop goes on.
                            continue;
                        }
                        f task = new f(item.h, context);
                        if (task != null) {
                            executor.submit(task);
                            resend = true;
                        }
                    }
                }
            }
        }
        if (resend) {
            Intent intent = new Intent().setAction("postFeedbackFinished");
            context.sendBroadcast(intent);
        }
    }
}
