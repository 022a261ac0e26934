/*
 * Holds the callback type for a position search and a check that passes when either GPS or the
 * network provider is enabled on the device.
 */
package org.renrero.gastepote;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Whether the device can locate itself, and the answer of a position search.
 */
public class CurrentLocation {

	public static abstract class LocationResult {
		/** location is null when no position could be had. */
		public abstract void gotLocation(Location location);
	}

	public static boolean isLocationInstrumentsEnabled(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
}
