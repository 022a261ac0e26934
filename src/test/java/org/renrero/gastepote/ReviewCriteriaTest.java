/*
 * Checks the home screen, ReviewCriteria: loading a province from the backend, its cover, menu
 * screens, a start on a saved province, the news page, and push messages that open home. loadHome
 * is shared with HomeLoaded. It builds home from the launcher intent or a given one and waits
 * until no load is pending and the static m_locals list has entries. Home keeps its state in
 * statics such as m_locals and m_strProvincia, so tests read those. Province changes go through
 * receiveExternaData followed by a resume.
 */
package org.renrero.gastepote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReviewCriteriaTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	/** Home launched as the launcher does (or with the given intent), run until its data are in. */
	static ActivityController<ReviewCriteria> loadHome(Intent intent) throws Exception {
		// With no intent given, the package's launcher intent is used, so home starts as it would
		// from the app icon.
		if (intent == null)
			intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("org.renrero.gastepote");
		ActivityController<ReviewCriteria> home = Robolectric.buildActivity(ReviewCriteria.class, intent).setup();
		// Waiting on both the pending flag and a non-empty m_locals means the caller always sees a
		// finished load with locals in it.
		Device.waitFor(() -> !ReviewCriteria.isWaitingForResults() && ReviewCriteria.m_locals.size() > 0);
		return home;
	}

	/** The launcher starts home, which loads province 01 from the backend. */
	@Test
	public void homeLoadsTheProvinceFromTheBackend() throws Exception {
		ReviewCriteria home = loadHome(null).get();

		// Eight locals, three provinces and three zones are the counts in the backend data for
		// this start.
		assertEquals(8, ReviewCriteria.m_locals.size());
		for (Taberna local : ReviewCriteria.m_locals)
			assertEquals("01", local.getProvincia());
		assertEquals(3, GlobalVars.g_lstProvincias.size());
		assertEquals(3, GlobalVars.g_lstZonasBarrios.size());
		assertEquals("Restaurantes", ((TextView) home.findViewById(R.id.btnShowRestaurantes).findViewById(R.id.txtOption)).getText().toString());
	}

	/** The downloaded cover is kept in the app's files and opens its local. */
	@Test
	public void coverOpensItsLocal() throws Exception {
		ReviewCriteria home = loadHome(null).get();
		// The cover is written into getFilesDir in the background, so the file is polled for.
		final File cover = new File(app.getFilesDir(), "GastePoteImg01.jpg");
		Device.waitFor(() -> cover.exists());

		// Tapping the cover opens the local page by id, and not as a push message would.
		home.findViewById(R.id.imageScreen).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(PubliGeneral.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("ACCESS_DIRECT_TO_ID", 0));
		assertFalse(started.getBooleanExtra("FROM_PUSH_MESSAGE", true));
	}

	/** Help shows the home screen's text, about the app's. */
	@Test
	public void helpAndAboutFromTheMenu() throws Exception {
		ReviewCriteria home = loadHome(null).get();

		shadowOf(home).clickMenuItem(R.id.settingsHelp);
		wndHelp help = Robolectric.buildActivity(wndHelp.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// Both screens use the same about_content view, and each must show its own string
		// resource.
		assertEquals(app.getString(R.string.criteria_help_text), ((TextView) help.findViewById(R.id.about_content)).getText().toString());

		shadowOf(home).clickMenuItem(R.id.settingsAbout);
		wndAbout about = Robolectric.buildActivity(wndAbout.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals(app.getString(R.string.about_text), ((TextView) about.findViewById(R.id.about_content)).getText().toString());
	}

	/** A first start on a saved province without zones: Bares' zone dialog lists none. */
	@Test
	public void startOnAProvinceWithoutZones() throws Exception {
		LocationUtilities saved = new LocationUtilities(app);
		// Saving the province code the way the app keeps its configuration makes a new home start
		// on 20 instead of 01.
		saved.setCurrentCodeProvincia("20");
		saved.saveCurrentConfiguration();
		// Clearing the static zone list makes home load zones as it does on a first start.
		GlobalVars.g_lstZonasBarrios = null;	// as in a new process
		ReviewCriteria home = Robolectric.buildActivity(ReviewCriteria.class,
				app.getPackageManager().getLaunchIntentForPackage("org.renrero.gastepote")).setup().get();
		Device.waitFor(() -> !ReviewCriteria.isWaitingForResults() && "20".equals(ReviewCriteria.m_strProvincia));

		home.findViewById(R.id.btnShowBares).performClick();
		ActivitySelectBares bares = Robolectric.buildActivity(ActivitySelectBares.class, shadowOf(app).getNextStartedActivity()).setup().get();
		((RadioButton) bares.findViewById(R.id.rbZona)).setChecked(true);
		// Checking the zone radio opens the zone dialog at once, and its list must have no rows.
		assertEquals(0, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog)).getCount());
	}

	/** The news button opens the province's news page. */
	@Test
	public void newsShowTheProvincesPage() throws Exception {
		ReviewCriteria home = loadHome(null).get();

		home.findViewById(R.id.btnGastePOTE).performClick();
		GastePOTE_informa news = Robolectric.buildActivity(GastePOTE_informa.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// The news URL carries the province code 01 of the loaded province.
		assertEquals("http://www.news-host.example/downloads/noticias/01/noticias.html",
				shadowOf((android.webkit.WebView) news.findViewById(R.id.webNoticias)).getLastLoadedUrl());
	}

	/** The notification that the push service shows for the message. */
	private Notification push(String message) throws Exception {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message);
		// startCommand hands the RECEIVE intent with its message extra to the service as a real
		// start would.
		Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is polled for until exactly one has been posted.
		Device.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		return shadowOf(nm).getAllNotifications().get(0);
	}

	/** A push message becomes a notification; its intent opens home with the message, and "go to local" opens it once. */
	@Test
	public void pushMessageOpensItsLocalOnce() throws Exception {
		// The first four characters are taken off the text shown, while home receives the whole
		// message; the test expects that prefix to open local 1.
		Notification notification = push("0001Sidrería");
		assertEquals("Sidrería", shadowOf(notification).getContentText().toString());
		// getSavedIntent gives the intent inside the notification's PendingIntent, and it is used
		// below to open home as a tap would.
		Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals("0001Sidrería", opened.getStringExtra("MSG_CONTENT"));

		// loadHome waits for the province to load, after which the message dialog is the latest
		// dialog.
		ActivityController<ReviewCriteria> home = loadHome(opened);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Sidrería", ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString());
		dialog.findViewById(R.id.btnGoToLocal).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(PubliGeneral.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("ACCESS_DIRECT_TO_ID", 0));
		assertTrue(started.getBooleanExtra("FROM_PUSH_MESSAGE", false));

		// Back home, another province loads: the local is not opened again.
		Bundle change = new Bundle();
		change.putString("PROVINCIA_TO_CHANGE", "48");
		ReviewCriteria.receiveExternaData(change);
		// Pausing and resuming home after the change runs a new load, which must not start the
		// local page again.
		home.pause().resume();
		// The first local being of province 48 shows the new load is in.
		Device.waitFor(() -> !ReviewCriteria.isWaitingForResults() && "48".equals(ReviewCriteria.m_locals.get(0).getProvincia()));
		// Null means nothing was started after the go-to-local intent taken above.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** A message without a local id is shown whole and leaves "go to local" off; exit closes home. */
	@Test
	public void pushMessageWithoutLocal() throws Exception {
		Notification notification = push("Fiesta del txakoli este sábado");
		assertEquals("Fiesta del txakoli este sábado", shadowOf(notification).getContentText().toString());
		Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
		ReviewCriteria home = Robolectric.buildActivity(ReviewCriteria.class, opened).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Fiesta del txakoli este sábado", ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString());
		// Without a leading local id, the go-to-local button is disabled.
		assertFalse(((Button) dialog.findViewById(R.id.btnGoToLocal)).isEnabled());
		dialog.findViewById(R.id.btnExit).performClick();
		// Exit finishes home itself, not just the dialog.
		assertTrue(home.isFinishing());
	}

	/** A message under four characters is shown whole, and a recreated home (a rotation) does not show it again. */
	@Test
	public void shortPushMessageShownOnce() throws Exception {
		// "Ya" has two characters, fewer than four, so no prefix is cut from it.
		Intent opened = shadowOf(push("Ya").contentIntent).getSavedIntent();
		ActivityController<ReviewCriteria> home = Robolectric.buildActivity(ReviewCriteria.class, opened).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Ya", ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString());
		// The dialog is dismissed before recreation, so a repeat would have to be a new dialog.
		dialog.dismiss();
		home.recreate();
		// The latest dialog is still this one, so recreating home showed no new message dialog.
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}
}
