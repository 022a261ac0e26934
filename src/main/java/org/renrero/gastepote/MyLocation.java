/*
 * Wraps LocationManager listening. updateLocation registers this listener on every enabled
 * provider and forwards each fix to a single LocationResult until stopLocation is called. Every
 * updateLocation call first stops the previous request, so only one result receives fixes at a
 * time.
 */
package org.renrero.gastepote;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * The device's position from the enabled providers: the last known one, and updates every period
 * (on moving: also only after some metres) until stopLocation(). A period of 0 gives one fix.
 */
public class MyLocation implements LocationListener {

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}

	/** Metres to move before an "on moving" update. */
	private static final float MOVING_DISTANCE = 10f;
	private final LocationManager m_locationManager;
	private LocationResult m_result;
	private boolean m_oneFix;
	private boolean m_running = false;

	public MyLocation(LocationManager locationManager) {
		m_locationManager = locationManager;
	}

	/** The newest last known position of the enabled providers, or null. */
	public Location getLastLocation() {
		Location best = null;
		// getProviders(true) lists only enabled providers; the newest fix by time wins, whichever
		// provider gave it.
		for (String provider : m_locationManager.getProviders(true)) {
			Location last = m_locationManager.getLastKnownLocation(provider);
			if (last != null && (best == null || last.getTime() > best.getTime()))
				best = last;
		}
		return best;
	}

	public void updateLocation(LocationResult result, long millis, boolean onMoving) {
		stopLocation();
		m_result = result;
		// millis 0 means a single fix: onLocationChanged stops all providers after the first fix
		// from any of them.
		m_oneFix = (millis == 0);
		m_running = true;
		// Updates are delivered on the main looper, whatever thread calls this method.
		for (String provider : m_locationManager.getProviders(true))
			m_locationManager.requestLocationUpdates(provider, millis, onMoving ? MOVING_DISTANCE : 0f, this, Looper.getMainLooper());
	}

	public boolean timerRunning() {
		return m_running;
	}

	public void stopLocation() {
		m_locationManager.removeUpdates(this);
		m_running = false;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Stopping before the callback lets the result start a new request without that request
		// being removed right away.
		if (m_oneFix)
			stopLocation();
		m_result.gotLocation(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
