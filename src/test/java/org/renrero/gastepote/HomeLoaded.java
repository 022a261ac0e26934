/*
 * Base class for tests that need the home screen up. Each test's setUp prepares the device, builds
 * home and waits until its province's locals are in, so subclasses can click home's buttons at
 * once. next turns the last intent the app started into a built, created and shown activity.
 */
package org.renrero.gastepote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Tests that start from the home screen with province 01 loaded. */
abstract class HomeLoaded {
	Application app;
	ReviewCriteria home;

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		app = RuntimeEnvironment.getApplication();
		home = ReviewCriteriaTest.loadHome(null).get();
	}

	/** The screen the app started last, created and shown. */
	<T extends Activity> T next(Class<T> screen) {
		// getNextStartedActivity removes the intent it returns, so each started screen is taken
		// once; it returns null when none is left.
		return Robolectric.buildActivity(screen, shadowOf(app).getNextStartedActivity()).setup().get();
	}
}
