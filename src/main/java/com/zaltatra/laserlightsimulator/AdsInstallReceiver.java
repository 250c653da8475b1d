/*
 * Handles a broadcast carrying a "referrer" extra: when it is present, the value is saved under
 * the "REFF" preferences for LightActivity to report later.
 */
package com.zaltatra.laserlightsimulator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class AdsInstallReceiver extends BroadcastReceiver {
	String referrerby;
	String rawReferrer, referrerto;
	RequestQueue referrerQueue;
	SharedPreferences sharedpreferences;

	@Override
	public void onReceive(Context context, Intent intent) {
		rawReferrer = intent.getStringExtra("referrer");
		referrerQueue = Volley.newRequestQueue(context);
		if (rawReferrer != null) {
			// Store the install referrer so LightActivity can report it once
			sharedpreferences = context.getSharedPreferences("REFF", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedpreferences.edit();
			editor.putString("referrer", rawReferrer);
			// Resetting send to false means a newly received referrer is reported again, even
			// after an earlier one was already sent.
			editor.putBoolean("send", false);
			editor.commit();
			editor.apply();
		}
	}
}
