/*
 * Drives the map screen through the Maps add-on classes the build supplies. Each test sets the
 * device's last known GPS place, then opens the map from home or from a local's page and works its
 * pins, filter buttons, taps, action bar actions and menu. A tap is sent at the pixel where the
 * projection puts a GeoPoint. A route is checked by how many points the first overlay holds once
 * the backend's straight route has arrived. Expected counts, names and addresses come from the
 * backend's data.
 */
package org.renrero.gastepote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.google.android.maps.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TabernaMapTest extends HomeLoaded {

	/** The device's last known place. */
	private void deviceAt(double latitude, double longitude) {
		// Enabling the GPS provider and setting its last location on the shadow makes
		// getLastKnownLocation answer with this place without any real fix.
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, Device.at(latitude, longitude));
	}

	/** The map from home, with the device at the given place. */
	private TabernaMap openMap(double latitude, double longitude) {
		// The place is set before the click so that it is already there when the map starts.
		deviceAt(latitude, longitude);
		home.findViewById(R.id.btnMapas).performClick();
		return next(TabernaMap.class);
	}

	/** A tap (finger lifted) just inside the pin drawn at the point. */
	private static void tap(TabernaMap map, GeoPoint point) {
		// With null, toPixels makes a new Point, taken from the map's current centre and zoom.
		android.graphics.Point px = map.mapView.getProjection().toPixels(point, null);
		// Only ACTION_UP is sent, with a down time of 0. The point is the pin's anchor, so the
		// offset of 3 px right and 3 px up lands on the drawn pin, and MapView hands the event to
		// its overlays from the top one down.
		map.mapView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, px.x + 3, px.y - 3, 0));
	}

	/** The map's action (walk 0, drive 1, street view 2), through OptionSelectFromActionBar as the app joins them. */
	private void action(TabernaMap map, int index) {
		((ViewGroup) map.findViewById(R.id.actionbar_actions)).getChildAt(index).performClick();
		// The action's click goes through an OptionSelectFromActionBar activity. Idling the main
		// looper for 300 ms then runs whatever that activity posted with a delay.
		next(OptionSelectFromActionBar.class);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
	}

	private static int routePoints(final TabernaMap map) throws Exception {
		// The route arrives asynchronously, so the test polls until mPoints is set. The backend's
		// straight route has 11 coordinates (steps 0 to 10), hence the 11 expected by the tests.
		Device.waitFor(() -> ((TabernaMap.MapOverlay) map.mapView.getOverlays().get(0)).mPoints != null);
		return ((TabernaMap.MapOverlay) map.mapView.getOverlays().get(0)).mPoints.size();
	}

	/** Pins of the selection, a filter button's subset, a pin tapped once then again, a walking route, street view. */
	@Test
	public void mapFromHome() throws Exception {
		TabernaMap map = openMap(42.8467, -2.6716);
		// The whole selection gives 6 pins and the restaurant filter gives 3. btnMapVerTodo
		// restores all 6 before the taps, so index 1 is again the same local.
		assertEquals(6, map.m_listGeoPointsTabernas.size());
		map.findViewById(R.id.btnMapVerRestaurantes).performClick();
		assertEquals(3, map.m_listGeoPointsTabernas.size());
		map.findViewById(R.id.btnMapVerTodo).performClick();

		// The first tap on a pin shows a toast with the local's name and a data line. A second tap
		// on the same pin opens that local's page, whose intent carries its original position, 1.
		tap(map, map.m_listGeoPointsTabernas.get(1));
		assertEquals("Restaurante Arana\nDato 20", ShadowToast.getTextOfLatestToast());
		tap(map, map.m_listGeoPointsTabernas.get(1));
		assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("TABERNA_POS_ORIGINAL", -1));

		action(map, 0);
		assertEquals(11, routePoints(map));

		// The cbll value is not the device's place (42.8467,-2.6716), so street view opens at the
		// selected local.
		action(map, 2);
		Intent streetView = shadowOf(app).getNextStartedActivity();
		assertTrue(streetView.getDataString().startsWith("google.streetview:cbll=42.8448,-2.6728"));
	}

	/** Over 15 km the route is refused with a notice; a position set from the menu by a tap, its address shown, lets it be drawn. */
	@Test
	public void positionSetFromTheMenu() throws Exception {
		// This place is about 0.41 degrees of latitude, some 45 km, north of the locals near
		// 42.85,-2.67. Driving to the tapped pin is therefore refused with the "Lo siento..."
		// alert.
		TabernaMap map = openMap(43.2570, -2.9230);
		tap(map, map.m_listGeoPointsTabernas.get(0));
		action(map, 1);
		assertEquals("Lo siento...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// The menu item with id 1 makes the next tap set the position. The address in the toast is
		// looked up for the tapped point.
		shadowOf(map).clickMenuItem(1);
		tap(map, new GeoPoint(42848300, -2671500));
		Device.waitFor(() -> "Cuchillería, 12\n01001 Vitoria-Gasteiz".equals(ShadowToast.getTextOfLatestToast()));
		// actualLocation is static and now holds the tapped point to within 0.001 degrees. That is
		// close enough to the locals for the drive to be drawn.
		assertEquals(42.8483, TabernaMap.actualLocation.getLatitude(), 1e-3);
		action(map, 1);
		assertEquals(11, routePoints(map));
	}

	/** From a local's page, the map shows that local and routes to it at once. */
	@Test
	public void mapOfALocal() throws Exception {
		deviceAt(42.8467, -2.6716);
		// The local's page is built directly with TABERNA_POS_ORIGINAL 2, and its first action bar
		// button opens the map.
		PubliGeneral page = org.robolectric.Robolectric.buildActivity(PubliGeneral.class,
				new Intent(app, PubliGeneral.class).putExtra("TABERNA_POS_ORIGINAL", 2)).setup().get();
		((ViewGroup) page.findViewById(R.id.actionbar_actions)).getChildAt(0).performClick();
		TabernaMap map = next(TabernaMap.class);

		// The map then holds only that local's pin, and m_pointToPath is its place in
		// microdegrees. The route is requested without any further tap.
		assertEquals(1, map.m_listGeoPointsTabernas.size());
		assertEquals(new GeoPoint(42849200, -2672000), map.m_pointToPath);
		assertEquals(11, routePoints(map));

		// A filter button then shows its selection, and a rotation keeps it.
		map.findViewById(R.id.btnMapVerRestaurantes).performClick();
		assertEquals(3, map.m_listGeoPointsTabernas.size());
		// Saving the state and building a new TabernaMap from the same intent with that bundle
		// acts as a rotation. The new map must keep the 3 restaurant pins, not the single local
		// that the intent names.
		android.os.Bundle state = new android.os.Bundle();
		new android.app.Instrumentation().callActivityOnSaveInstanceState(map, state);
		assertEquals(3, org.robolectric.Robolectric.buildActivity(TabernaMap.class, map.getIntent()).setup(state).get().m_listGeoPointsTabernas.size());
	}

	/** A local without coordinates has no pin: the map draws and takes taps on the others. */
	@Test
	public void localWithoutCoordinates() throws Exception {
		// m_locals is static and shared with the other tests, so the blanked latitude is put back
		// in the finally block.
		Taberna first = ReviewCriteria.m_locals.get(0);
		String latitude = first.getLatitude();
		first.setLatitude("");
		try {
			TabernaMap map = openMap(42.8467, -2.6716);
			// The local without a latitude leaves null at its index, so index 1 is still
			// Restaurante Arana. Drawing into a 320x480 bitmap and then tapping check that both
			// drawing and hit testing pass over the gap.
			assertEquals(null, map.m_listGeoPointsTabernas.get(0));
			map.mapView.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(320, 480, android.graphics.Bitmap.Config.ARGB_8888)));
			tap(map, map.m_listGeoPointsTabernas.get(1));
			assertEquals("Restaurante Arana\nDato 20", ShadowToast.getTextOfLatestToast());
		} finally {
			first.setLatitude(latitude);
		}
	}
}
