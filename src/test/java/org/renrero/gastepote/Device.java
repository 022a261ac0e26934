/*
 * Prepares the Robolectric device that every test starts from, and gives tests a builder for
 * location fixes and a polling wait. setUp must run before any screen is built. It starts the
 * backend, which serves files from stubs/server/data on port 80, links the default data
 * subscription to the telephony manager, and grants location and call permissions. waitFor is how
 * tests let background work finish: it alternates between advancing the main looper and sleeping.
 */
package org.renrero.gastepote;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.Callable;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** The device a run sets up, as a phone would have it, and the backend stand-in behind it. */
final class Device {
	private Device() {
	}

	/** Starts the backend stand-in (once per JVM: a later start finds the port taken) and sets up the phone. */
	static void setUp() throws Exception {
		Backend.start(80, new File("stubs/server/data"));
		Application app = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Registers the telephony manager for the default data subscription id, so a lookup by
		// that id returns this same instance, whose shadow tests can later adjust.
		shadowOf(tm).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), tm);
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.CALL_PHONE);
	}

	/** A fix at the given place, taken now. */
	static Location at(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/** Runs the main looper until the condition holds; fails after 20 s. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// There are 400 rounds of 50 ms of looper time, so 400 × 50 ms = 20 s of looper time, plus
		// up to 20 s of real sleep.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			if (condition.call())
				return;
			// The real sleep lets worker threads, which looper time does not move, get ahead
			// before the next check.
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting");
	}
}
