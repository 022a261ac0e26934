package org.renrero.gastepote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReviewCriteriaTest {

	@Before
	public void setUp() throws Exception {
		Device.setUp();
	}

	/** J1: the launcher starts home, which loads province 01 from the backend. */
	@Test
	public void homeLoadsTheProvinceFromTheBackend() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("org.renrero.gastepote");
		final ReviewCriteria home = Robolectric.buildActivity(ReviewCriteria.class, launch).setup().get();
		Device.waitFor(() -> !ReviewCriteria.isWaitingForResults() && ReviewCriteria.m_locals.size() > 0);

		assertEquals(8, ReviewCriteria.m_locals.size());
		for (Taberna local : ReviewCriteria.m_locals)
			assertEquals("01", local.getProvincia());
		assertEquals(3, GlobalVars.g_lstProvincias.size());
		assertEquals(3, GlobalVars.g_lstZonasBarrios.size());
		assertEquals("Restaurantes", ((TextView) home.findViewById(R.id.btnShowRestaurantes).findViewById(R.id.txtOption)).getText().toString());
		assertTrue(home.findViewById(R.id.btnGastePOTE).isEnabled());
	}
}
