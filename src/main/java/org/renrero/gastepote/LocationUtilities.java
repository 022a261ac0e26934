/*
 * Holds the user's location choice (province code, municipio, postal code and mode) in memory. The
 * values are loaded from shared preferences when the object is built and written back only by
 * saveCurrentConfiguration, so setters alone are lost at the next start. searchCurrentPosition
 * gets a fix asynchronously through MyLocation, with a timeout fallback. getAddressFromLocation
 * turns that fix into a postal code and a province code through the geocoder.
 */
package org.renrero.gastepote;

import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Where the user is: the province, municipio and postal code in use and the location mode (0
 * manual, 1 province, 2 province and municipio, 3 nearby locals). saveCurrentConfiguration keeps
 * them in the app's preferences for the next start.
 */
public class LocationUtilities {
	private static final String KEY_PROVINCIA = "loc_provincia";
	private static final String KEY_MUNICIPIO = "loc_municipio";
	private static final String KEY_POSTAL = "loc_postal_code";
	private static final String KEY_MODE = "loc_mode";
	/** How long a search waits for a new fix before it takes the last known position. */
	private static final int SEARCH_TIMEOUT = 20000;

	private final Context m_context;
	private final SharedPreferences m_prefs;
	/**
	 * Null until a province is chosen or found; firstUseApplication checks the stored key, not
	 * this field.
	 */
	private String m_codeProvincia;
	private int m_codeMunicipio;
	private String m_codePostal;
	private int m_modeLocation;
	/**
	 * Package-visible so tests can give its shadow fixed addresses; every lookup uses the Spanish
	 * locale.
	 */
	final Geocoder m_geocoder;

	public LocationUtilities(Context context) {
		m_context = context;
		m_prefs = context.getSharedPreferences(Constants.APPLICATION.APP_SHARED_PREFS, Context.MODE_PRIVATE);
		m_codeProvincia = m_prefs.getString(KEY_PROVINCIA, null);
		m_codeMunicipio = m_prefs.getInt(KEY_MUNICIPIO, 0);
		m_codePostal = m_prefs.getString(KEY_POSTAL, null);
		// With nothing stored, the values default to no province, municipio 0, no postal code and
		// province mode.
		m_modeLocation = m_prefs.getInt(KEY_MODE, Constants.POSITIONING_ACTION.SEARCH_LOCATION_PROVINCIA);
		m_geocoder = new Geocoder(context, new Locale("es", "ES"));
	}

	/** True until a configuration has been saved. */
	public boolean firstUseApplication() {
		// Saving a null province removes the key, because putString with null acts as remove, so
		// that case also counts as first use.
		return !m_prefs.contains(KEY_PROVINCIA);
	}

	public void saveCurrentConfiguration() {
		// All four values go in one edit and commit writes synchronously, so they are stored
		// together before this returns.
		m_prefs.edit().putString(KEY_PROVINCIA, m_codeProvincia).putInt(KEY_MUNICIPIO, m_codeMunicipio)
				.putString(KEY_POSTAL, m_codePostal).putInt(KEY_MODE, m_modeLocation).commit();
	}

	public int getModeLocation() {
		return m_modeLocation;
	}

	public void setModeLocation(int mode) {
		m_modeLocation = mode;
	}

	public String getCurrentCodeProvincia() {
		return m_codeProvincia;
	}

	public void setCurrentCodeProvincia(String codeProvincia) {
		m_codeProvincia = codeProvincia;
	}

	public int getCurrentCodeMunicipio() {
		return m_codeMunicipio;
	}

	public void setCurrentCodeMunicipio(int codeMunicipio) {
		m_codeMunicipio = codeMunicipio;
	}

	public String getCurrentCodePostal() {
		return m_codePostal;
	}

	public void setCurrentCodePostal(String codePostal) {
		m_codePostal = codePostal;
	}

	/**
	 * Asks the enabled providers for a fix and hands the first one to result; when none comes in
	 * time, the newest last known position, or null. Returns false when no provider is enabled.
	 */
	public boolean searchCurrentPosition(final CurrentLocation.LocationResult result) {
		// Nothing is started when no provider is enabled, so result is never called in that case.
		if (!CurrentLocation.isLocationInstrumentsEnabled(m_context))
			return false;
		// Each search gets its own MyLocation, so it never stops another search's listener.
		final MyLocation myLocation = new MyLocation((LocationManager) m_context.getSystemService(Context.LOCATION_SERVICE));
		final Handler handler = new Handler(Looper.getMainLooper());
		// Runs only if no fix arrived within SEARCH_TIMEOUT. Stopping first keeps a late fix from
		// calling result a second time.
		final Runnable timeout = new Runnable() {
			@Override
			public void run() {
				myLocation.stopLocation();
				result.gotLocation(myLocation.getLastLocation());
			}
		};
		myLocation.updateLocation(new MyLocation.LocationResult() {
			@Override
			public void gotLocation(Location location) {
				// Cancelling the timeout means result is called once. Because millis is 0,
				// MyLocation stops itself after this fix.
				handler.removeCallbacks(timeout);
				result.gotLocation(location);
			}
		}, 0, false);
		// Posted on the main looper, the same one MyLocation's updates arrive on, so the fix
		// callback and the timeout run on one thread and never overlap.
		handler.postDelayed(timeout, SEARCH_TIMEOUT);
		return true;
	}

	/**
	 * Reverse-geocodes the position; on success the postal code and its province (the code's first
	 * two digits) become the current ones.
	 */
	public boolean getAddressFromLocation(Location location) {
		if (location == null)
			return false;
		try {
			List<Address> addresses = m_geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			// Only the first address is used, and its postal code needs at least two characters
			// for the province prefix.
			if (addresses == null || addresses.isEmpty() || addresses.get(0).getPostalCode() == null || addresses.get(0).getPostalCode().length() < 2)
				return false;
			m_codePostal = addresses.get(0).getPostalCode();
			// For example, postal code "48005" gives province "48". The municipio keeps its
			// previous value.
			m_codeProvincia = m_codePostal.substring(0, 2);
			return true;
		} catch (Exception e) {
			// Geocoder failures, such as an unreachable service, return false and leave the
			// current values unchanged.
			return false;
		}
	}
}
