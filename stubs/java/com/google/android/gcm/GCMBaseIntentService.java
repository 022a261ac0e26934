/*
 * Stand-in for the GCM client library: the base of the app's GCMIntentService, which hands it the
 * messages that GCMBroadcastReceiver receives.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	public static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onMessage(Context context, Intent intent);

	@Override
	protected final void onHandleIntent(Intent intent) {
		// Only messages reach subclasses; the library also dispatches registration and error
		// intents.
		if (ACTION_MESSAGE.equals(intent.getAction()))
			onMessage(getApplicationContext(), intent);
	}
}
