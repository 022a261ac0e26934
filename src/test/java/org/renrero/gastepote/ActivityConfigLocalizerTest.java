/*
 * Robolectric tests of the location screen opened from home. They cover choosing a province and a
 * municipio, cancelling the municipio dialog, locating by the device position with the geocoder's
 * postal code, the nearby mode, a province without zones, and the notice shown when no provider is
 * on. Each test drives the real activities and dialogs and waits for home's results. It then
 * checks both the loaded locals and what a fresh LocationUtilities reads from preferences.
 */
package org.renrero.gastepote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;
import java.util.Locale;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class ActivityConfigLocalizerTest {
	private Application app;
	private ActivityController<ReviewCriteria> home;
	private ShadowLocationManager locations;

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		app = RuntimeEnvironment.getApplication();
		locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		// GPS starts enabled so the position options are offered; noProviderGivesTheNotice turns
		// it off.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		home = ReviewCriteriaTest.loadHome(null);
	}

	private ActivityConfigLocalizer openLocalizer() {
		// The click only records the intent, so the localizer is built from the next started
		// activity.
		home.get().findViewById(R.id.btnUbicacion).performClick();
		return Robolectric.buildActivity(ActivityConfigLocalizer.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	private static ListView latestList() {
		// The province dialog and the municipio dialog share the list_dialog id, so this reads
		// whichever dialog is newest.
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog);
	}

	private static void choose(ListView list, int position) {
		shadowOf(list).performItemClick(position);
	}

	/** Home goes back to the front and loads what was chosen. */
	private void backHome(final String provincia) throws Exception {
		// Pausing and resuming replays home coming back to the front. The wait needs the first
		// local to be in the expected province, so results left over from the previous choice
		// don't pass.
		home.pause().resume();
		Device.waitFor(() -> !ReviewCriteria.isWaitingForResults() && ReviewCriteria.m_locals.size() > 0
				&& provincia.equals(ReviewCriteria.m_locals.get(0).getProvincia()));
	}

	/** Picks a province (0 Araba, 2 Bizkaia); its municipios come from the backend, whole province first. */
	private ListView chooseProvince(ActivityConfigLocalizer localizer, int position) throws Exception {
		((RadioButton) localizer.findViewById(R.id.rbProvincia)).setChecked(true);
		// Kept to tell when the municipio dialog has replaced the province dialog as the latest
		// one.
		final Dialog provinces = ShadowDialog.getLatestDialog();
		choose(latestList(), position);
		Device.waitFor(() -> ShadowDialog.getLatestDialog() != provinces);
		ListView municipios = latestList();
		// The whole province comes first, so the real municipios start at position 1.
		assertEquals("TODA LA PROVINCIA", municipios.getItemAtPosition(0));
		return municipios;
	}

	/** A province and municipio chosen and saved: home loads them, and the next start has them. */
	@Test
	public void provinceAndMunicipioChosen() throws Exception {
		ActivityConfigLocalizer localizer = openLocalizer();
		ListView municipios = chooseProvince(localizer, 2);
		assertEquals("Bilbao", municipios.getItemAtPosition(1));
		choose(municipios, 1);
		// The info line shows the municipio in upper case with the province name in brackets.
		assertEquals("Selección: BILBAO(Bizkaia)", ((TextView) localizer.findViewById(R.id.txtInfo)).getText().toString());
		((CheckBox) localizer.findViewById(R.id.CheckBoxSaveConfig)).setChecked(true);
		localizer.findViewById(R.id.btnDone).performClick();
		assertTrue(localizer.isFinishing());

		backHome("48");
		assertEquals(2, ReviewCriteria.m_locals.size());
		// A new LocationUtilities reads the preferences again, which shows the choice was saved
		// and not only held in memory.
		assertEquals("48", new LocationUtilities(app).getCurrentCodeProvincia());

		// Once home has reloaded, the same province still lists its municipios after the whole province.
		chooseProvince(openLocalizer(), 2);

		// Another province, its municipio dialog cancelled: Done loads that whole province, without Bilbao.
		ActivityConfigLocalizer again = openLocalizer();
		chooseProvince(again, 0);
		// Cancel closes only the municipio dialog; the localizer stays open for Done.
		ShadowDialog.getLatestDialog().cancel();
		again.findViewById(R.id.btnDone).performClick();
		backHome("01");
		assertEquals(8, ReviewCriteria.m_locals.size());
	}

	/** Done on "my position" (nearby or not, saved or not), then the device is located where the geocoder finds postalCode; the query goes out. */
	private void locate(String postalCode, boolean nearby, boolean save, double latitude, double longitude) {
		Address address = new Address(Locale.getDefault());
		address.setPostalCode(postalCode);
		// This is the geocoder that home's LocationUtilities uses, so every lookup returns this
		// single address.
		shadowOf(ReviewCriteria.m_locUtilities.m_geocoder).setFromLocation(Collections.singletonList(address));
		ActivityConfigLocalizer localizer = openLocalizer();
		((RadioButton) localizer.findViewById(nearby ? R.id.rbLocalesCercanos : R.id.rbProvinciaActual)).setChecked(true);
		((CheckBox) localizer.findViewById(R.id.CheckBoxSaveConfig)).setChecked(save);
		localizer.findViewById(R.id.btnDone).performClick();
		// The fix is simulated only after Done has started the search, so a listener is registered
		// to receive it.
		locations.simulateLocation(Device.at(latitude, longitude));
		// MyLocation's updates are delivered on the main looper, so idling it runs the queued
		// callbacks.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** After a municipio, the current position's whole province, from the geocoder's postal code, saved for the next start. */
	@Test
	public void currentPositionLoadsItsProvince() throws Exception {
		ActivityConfigLocalizer localizer = openLocalizer();
		ListView municipios = chooseProvince(localizer, 0);
		assertEquals("Laudio / Llodio", municipios.getItemAtPosition(2));
		// Position 2 is Laudio / Llodio in province 01, and home then lists its single local.
		choose(municipios, 2);
		localizer.findViewById(R.id.btnDone).performClick();
		backHome("01");
		assertEquals(1, ReviewCriteria.m_locals.size());

		// Postal code 48005 gives province 48 from its first two digits; save is on, so the next
		// start keeps it.
		locate("48005", false, true, 43.257, -2.923);
		backHome("48");
		assertEquals(2, ReviewCriteria.m_locals.size());
		assertEquals("48", ReviewCriteria.m_strProvincia);
		assertEquals("48", new LocationUtilities(app).getCurrentCodeProvincia());
	}

	/** "Nearby" lists the locals around the position, whatever their province, and saves the position's. */
	@Test
	public void nearbyListsTheLocalsAroundThePosition() throws Exception {
		// Postal code 26001 makes the saved province 26, yet the locals listed are those around
		// the coordinates, in province 01.
		locate("26001", true, true, 42.40, -2.67);
		backHome("01");
		assertEquals(7, ReviewCriteria.m_locals.size());
		// Every nearby local has the same municipio.
		for (Taberna local : ReviewCriteria.m_locals)
			assertEquals(59, local.getMunicipio());
		assertEquals("26", new LocationUtilities(app).getCurrentCodeProvincia());
	}

	/** A province without zones leaves none of the previous province's in Bares' zone dialog. */
	@Test
	public void provinceWithoutZonesOffersNone() throws Exception {
		Bundle change = new Bundle();
		// Province 20 is pushed to home through receiveExternaData before home resumes.
		change.putString("PROVINCIA_TO_CHANGE", "20");
		ReviewCriteria.receiveExternaData(change);
		home.pause().resume();
		// Unlike backHome, this waits only for loading to end, not for any locals.
		Device.waitFor(() -> !ReviewCriteria.isWaitingForResults());

		home.get().findViewById(R.id.btnShowBares).performClick();
		ActivitySelectBares bares = Robolectric.buildActivity(ActivitySelectBares.class, shadowOf(app).getNextStartedActivity()).setup().get();
		((RadioButton) bares.findViewById(R.id.rbZona)).setChecked(true);
		// The zone dialog must be empty rather than still showing the previous province's zones.
		assertEquals(0, latestList().getCount());
	}

	/** With no location provider on, the current position is not offered. */
	@Test
	public void noProviderGivesTheNotice() throws Exception {
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		ActivityConfigLocalizer localizer = openLocalizer();
		localizer.findViewById(R.id.btnDone).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		// The notice comes as an alert dialog, and the localizer stays open so the user can choose
		// another option.
		assertEquals("Opción no disponible", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(localizer.isFinishing());
	}
}
