/*
 * Drives the offers and events screens from the loaded home screen and checks what they show
 * against the backend data for province 01. Each test clicks through as a user would and turns
 * every started intent into a screen with next. It calls Device.waitFor wherever a list, image or
 * page is filled in the background. Several checks read the app's static GlobalVars lists
 * directly, so a test depends on what earlier screens in the same test left there. Alert dialogs
 * are counted through ShadowDialog's record of every dialog shown.
 */
package org.renrero.gastepote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OffersAndEventsTest extends HomeLoaded {
	/** The page that VisorWebFromServer shows for the intent the app started. */
	private String webPage() throws Exception {
		final VisorWebFromServer visor = next(VisorWebFromServer.class);
		// Until the WebView has been told to load something, getLastLoadedUrl is null, so that is
		// the condition polled.
		Device.waitFor(() -> shadowOf((WebView) visor.findViewById(R.id.webVisor)).getLastLoadedUrl() != null);
		return shadowOf((WebView) visor.findViewById(R.id.webVisor)).getLastLoadedUrl();
	}

	/**
	 * Clicks home's offers button and builds the offers menu it starts; every offer test enters
	 * through this.
	 */
	private ActivitySelectOfertas offers() {
		home.findViewById(R.id.btnShowOfertas).performClick();
		return next(ActivitySelectOfertas.class);
	}

	/** The province's GastePOTE offers with their locals' photos; a tap shows the offer's page. */
	@Test
	public void gastePoteOffers() throws Exception {
		offers().findViewById(R.id.btnOfertaGastePOTE).performClick();
		final ResultsListOfertasGastePOTE list = next(ResultsListOfertasGastePOTE.class);
		// Waiting on the row count as well as the adapter keeps the rows from being read before
		// both offers are there.
		Device.waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 2);
		// getView with a null convertView builds a fresh row, so its text shows what the adapter
		// binds for position 0 without any layout pass.
		View row = list.getListAdapter().getView(0, null, list.getListView());
		assertEquals("2x1 en el menú del día", ((TextView) row.findViewById(R.id.oferta_gpote_text)).getText().toString());
		assertEquals("Restaurante Arana", ((TextView) row.findViewById(R.id.name_local_text)).getText().toString());

		// The item click starts the offer's page; webPage builds that screen from the started
		// intent.
		shadowOf(list.getListView()).performItemClick(0);
		assertEquals("http://www.publi-server.example/Downloads/01/32/0002_01.html", webPage());
	}

	/** A page per type of local offer; an offer's detail, and its reservation call. */
	@Test
	public void localOffers() throws Exception {
		offers().findViewById(R.id.btnOfertaLocalesReserva).performClick();
		final OfertasActivity pages = next(OfertasActivity.class);
		final ViewPager pager = (ViewPager) pages.findViewById(R.id.pager_ofertas);
		// Besides two pages, the wait covers the first offer's bitmap in the shared GlobalVars
		// list, so image loading is done before rows are read.
		Device.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2
				&& GlobalVars.g_lstOfertasLocales.get(0).getListOfertas().get(0).getBitmap() != null);
		assertEquals("Menús", pager.getAdapter().getPageTitle(0));
		// findViewById on the pager returns the first list found under it, which the test reads as
		// the Menús page.
		ListView offers = (ListView) pager.findViewById(android.R.id.list);
		View row = offers.getAdapter().getView(0, null, offers);
		assertEquals("Menú degustación", ((TextView) row.findViewById(R.id.txtOferta)).getText().toString());

		shadowOf(offers).performItemClick(0);
		OfertaVisorIntent detail = next(OfertaVisorIntent.class);
		assertEquals("Menú degustación", ((TextView) detail.findViewById(R.id.txtNombreOferta)).getText().toString());
		assertEquals("- Seis platos de temporada", ((TextView) detail.findViewById(R.id.txtDescrOferta_0)).getText().toString());
		assertEquals("25%", ((TextView) detail.findViewById(R.id.txtDescuentoOferta)).getText().toString());
		assertEquals("Dato 20", ((TextView) detail.findViewById(R.id.txtDirection)).getText().toString());
		// The map image loads in the background and must be in before the call flow runs.
		Device.waitFor(() -> ((ImageView) detail.findViewById(R.id.mapaOferta)).getDrawable() != null);

		// The operator code is set on the telephony shadow before the reservation click, so the
		// call path runs with a known network operator.
		shadowOf((TelephonyManager) detail.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("21407");
		detail.findViewById(R.id.btnReserva).performClick();
		// The reservation asks for confirmation; the call starts only from the positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the button posted to the main looper, so the call intent is started
		// before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The ACTION_CALL start relies on CALL_PHONE, which Device.setUp granted.
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:945000002", call.getDataString());
	}

	/** The alert dialogs shown so far with this message. */
	private static int shown(String message) {
		// Counts every dialog shown in the test, dismissed or not, so a notice shown twice counts
		// twice; String.valueOf turns a null message into "null", which matches no notice.
		int count = 0;
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())))
				count++;
		return count;
	}

	/** After 01's local offers and events, a province without offers or events (20): one notice for GastePOTE offers, none of 01's local offers, no marks left. */
	@Test
	public void provinceWithoutOffersOrEvents() throws Exception {
		// Loads 01's events first, so GlobalVars holds 01's three events before the province
		// changes.
		events();
		offers().findViewById(R.id.btnOfertaLocalesReserva).performClick();
		// Opening local offers for 01 fills the app's local-offer state, which the later province
		// must not show.
		final ViewPager pager = (ViewPager) next(OfertasActivity.class).findViewById(R.id.pager_ofertas);
		Device.waitFor(() -> pager.getAdapter() != null);

		// The bundle goes to the static receiveExternaData, and home acts on it when resumed.
		android.os.Bundle change = new android.os.Bundle();
		change.putString("PROVINCIA_TO_CHANGE", "20");
		ReviewCriteria.receiveExternaData(change);
		// Calling onResume through Instrumentation resumes home without an activity controller,
		// which HomeLoaded does not keep.
		new android.app.Instrumentation().callActivityOnResume(home);
		Device.waitFor(() -> !ReviewCriteria.isWaitingForResults() && "20".equals(ReviewCriteria.m_strProvincia));

		offers().findViewById(R.id.btnOfertaGastePOTE).performClick();
		next(ResultsListOfertasGastePOTE.class);
		Device.waitFor(() -> shown("Ninguna Oferta GastePOTE en la Provincia actual") > 0);
		// One more second of looper time gives a repeated notice the chance to appear; exactly one
		// must have been shown.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(1, shown("Ninguna Oferta GastePOTE en la Provincia actual"));

		offers().findViewById(R.id.btnOfertaLocalesReserva).performClick();
		next(OfertasActivity.class);
		// Exactly one "no valid offer" notice means 01's local offers were not carried into
		// province 20.
		Device.waitFor(() -> shown("No existe ninguna oferta v\u00e1lida en este momento") == 1);

		home.findViewById(R.id.btnEvents).performClick();
		next(ActivitySelectEventos.class);
		// The events screen records which province its list belongs to; once that reads 20, the
		// list must be empty.
		Device.waitFor(() -> "20".equals(GlobalVars.g_codeProvinciaCoderedEvents));
		assertEquals(0, GlobalVars.g_lstCoderedEvents.size());
	}

	private ActivitySelectEventos events() throws Exception {
		home.findViewById(R.id.btnEvents).performClick();
		ActivitySelectEventos events = next(ActivitySelectEventos.class);
		// Three is the count of 01's events including past ones; eventFilters' counts are measured
		// against it.
		Device.waitFor(() -> GlobalVars.g_lstCoderedEvents != null && GlobalVars.g_lstCoderedEvents.size() == 3);
		return events;
	}

	/** Months away, the days with events are marked; a day's tap lists its events, and a row shows the event's page. */
	@Test
	public void eventsOfADay() throws Exception {
		ActivitySelectEventos events = events();
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1. A current year Y and month M give (2099 − Y)
		// × 12 + (6 − M) clicks, for example 12 when Y is 2098 and M is 6.
		int months = (2099 - now.get(Calendar.YEAR)) * 12 + (6 - (now.get(Calendar.MONTH) + 1));
		for (int i = 0; i < months; i++)
			events.findViewById(R.id.nextMonth).performClick();
		// Idles so the calendar adapter is rebuilt for the month reached before its cells are
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		GridView grid = (GridView) events.findViewById(R.id.calendar);
		// June 2099 starts on a Monday: day 5 follows the 7 week-day cells.
		View day5 = grid.getAdapter().getView(7 + 4, null, grid);
		assertEquals("1", ((TextView) day5.findViewById(R.id.num_events_per_day)).getText().toString());
		// Clicking the day cell starts the day's events list, with the date as yyyyMMdd in
		// EVTS_DATE_SEL.
		day5.findViewById(R.id.calendar_day_gridcell).performClick();

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("20990605", started.getStringExtra("EVTS_DATE_SEL"));
		// Built straight from the intent checked above rather than through next, which would take
		// a further intent.
		final ResultsListEventos list = Robolectric.buildActivity(ResultsListEventos.class, started).setup().get();
		Device.waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 1);
		shadowOf(list.getListView()).performItemClick(0);
		assertEquals("http://www.publi-server.example/Downloads/01/32/0001_02.html", webPage());
	}

	private int searched(ActivitySelectEventos events) throws Exception {
		events.findViewById(R.id.btnSearchSelection).performClick();
		// Gives the result count of the events search with the screen's current filters.
		final ResultsListEventos list = next(ResultsListEventos.class);
		Device.waitFor(() -> list.getListAdapter() != null);
		return list.getListAdapter().getCount();
	}

	/** The search's filters: current events, with the past ones, of one type. */
	@Test
	public void eventFilters() throws Exception {
		// With no filter, the search gives 2 of the 3 events, so one event is past.
		assertEquals(2, searched(events()));

		// Each check opens a fresh events screen, so a filter set for one search does not carry
		// into the next.
		ActivitySelectEventos events = events();
		((CheckBox) events.findViewById(R.id.chkboxShowPrevious)).setChecked(true);
		assertEquals(3, searched(events));

		events = events();
		((CheckBox) events.findViewById(R.id.chkboxSelectByType)).setChecked(true);
		// Checking by type opens a dialog of types; the type at position 2 matches one event.
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog)).performItemClick(2);
		assertEquals(1, searched(events));
	}
}
