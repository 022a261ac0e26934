/*
 * Stand-in for the GCM client library (com.google.android.gcm), whose push service is shut down:
 * there is no push server, so register() gives the device a local registration id.
 */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
	private static final String PREFS = "com.google.android.gcm";
	private static final String KEY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	/** "" until registered. */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		// Saves a local id at once; the library requests one asynchronously from the GCM service.
		String regId = "local-" + context.getPackageName() + "-" + System.currentTimeMillis();
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_REG_ID, regId).commit();
	}
}
