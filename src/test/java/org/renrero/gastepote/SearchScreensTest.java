/*
 * Checks the search screens opened from home and the lists they lead to, and tests the filter
 * rules of ReviewCriteria.GetSelection on their own. Screen tests pick a radio option, then press
 * search or a dialog row, and results() builds the ResultsList from the started intent. Lists are
 * compared by the local names their adapters hold. selectionRules builds the selection bundle
 * directly, as key and value pairs, and runs GetSelection against the loaded province 01 without
 * any screen.
 */
package org.renrero.gastepote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest extends HomeLoaded {
	/** The screen that home's button opens. */
	private <T extends Activity> T open(int homeButton, Class<T> screen) {
		// Home's button starts the screen, and next builds it from that intent.
		home.findViewById(homeButton).performClick();
		return next(screen);
	}

	private static void search(Activity screen, int option) {
		((RadioButton) screen.findViewById(option)).setChecked(true);
		// The option is checked before the search button is pressed, so the search reads it.
		screen.findViewById(R.id.btnSearchSelection).performClick();
	}

	private static void chooseInDialog(int position) {
		// The search dialogs share R.id.list_dialog, and the latest dialog is the one the previous
		// step opened.
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog);
		shadowOf(list).performItemClick(position);
	}

	/** The list the started ResultsList shows. */
	private ResultsList results() {
		return Robolectric.buildActivity(ResultsList.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	private static List<String> names(ListAdapter adapter) {
		List<String> names = new ArrayList<String>();
		// Items are Taberna objects, and their names keep the adapter's order.
		for (int i = 0; i < adapter.getCount(); i++)
			names.add(((Taberna) adapter.getItem(i)).getName());
		return names;
	}

	private static List<String> names(Bundle selection) {
		List<String> names = new ArrayList<String>();
		// GetSelection is static and works on the loaded locals, so no screen is needed.
		for (Taberna local : ReviewCriteria.GetSelection(selection))
			names.add(local.getName());
		return names;
	}

	private static Bundle selection(Object... keysAndValues) {
		Bundle b = new Bundle();
		// Arguments come in key, value pairs, so their count must be even.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			Object v = keysAndValues[i + 1];
			// The value's boxed type picks the put method: ("MIN_STAR", 1) stores an int and
			// ("TIPOCOMIDA_SELECTED", 2L) a long, so callers must pass the type GetSelection
			// reads.
			if (v instanceof Boolean)
				b.putBoolean((String) keysAndValues[i], (Boolean) v);
			else if (v instanceof Long)
				b.putLong((String) keysAndValues[i], (Long) v);
			else if (v instanceof Integer)
				b.putInt((String) keysAndValues[i], (Integer) v);
			else
				b.putString((String) keysAndValues[i], (String) v);
		}
		return b;
	}

	/** Bars by name, through the name dialog. */
	@Test
	public void barsByName() throws Exception {
		ActivitySelectBares bares = open(R.id.btnShowBares, ActivitySelectBares.class);
		((RadioButton) bares.findViewById(R.id.rbNombre)).setChecked(true);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editNombreBar)).setText("sagarra");
		// Checking by name opens a dialog; the lower-case "sagarra" must still find the local.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnAccept).performClick();

		assertEquals(Arrays.asList("Cervecería Sagarra"), names(results().getListAdapter()));
	}

	/** The zones of the chosen municipio, each listing its own locals. */
	@Test
	public void barsByZoneOfTheMunicipio() throws Exception {
		// Opens the select screen directly with a province and municipio, as a caller would,
		// instead of from home.
		Intent intent = new Intent(app, ActivitySelectBares.class).putExtra("PROVINCIA", "01").putExtra("MUNICIPIO", 36);
		ActivitySelectBares bares = Robolectric.buildActivity(ActivitySelectBares.class, intent).setup().get();
		((RadioButton) bares.findViewById(R.id.rbZona)).setChecked(true);
		// Checking the zone radio opens the zones of the given municipio, and the first zone is
		// picked.
		chooseInDialog(0);

		ResultsList results = results();
		assertEquals(Arrays.asList("Taberna Laudio"), names(results.getListAdapter()));
		// The zone's name becomes the list's title.
		assertEquals("Laudio Centro", ((TextView) results.findViewById(R.id.actionbar_title)).getText().toString());
	}

	/** Restaurants, all of them and by type of food. */
	@Test
	public void restaurants() throws Exception {
		search(open(R.id.btnShowRestaurantes, ActivitySelectRestaurantes.class), R.id.rbTodos);
		// These are all three restaurants of 01, in the adapter's order.
		assertEquals(Arrays.asList("Bar Txoko", "Restaurante Arana", "Asador Gorbea"), names(results().getListAdapter()));

		search(open(R.id.btnShowRestaurantes, ActivitySelectRestaurantes.class), R.id.rbTipoComida);
		// Row 1 of the food-type dialog is the Asador type.
		chooseInDialog(1);
		ResultsList results = results();
		assertEquals(Arrays.asList("Asador Gorbea"), names(results.getListAdapter()));
		assertEquals("Asador", ((TextView) results.findViewById(R.id.actionbar_title)).getText().toString());
	}

	/** Lodging of a category. */
	@Test
	public void lodgingByCategory() throws Exception {
		search(open(R.id.btnShowHoteles, ActivitySelectAlojamientos.class), R.id.rbHostales);
		assertEquals(Arrays.asList("Hostal Dato"), names(results().getListAdapter()));
	}

	/** Pintxo-pote by route: the routes dialog has a section per day; the list's photos are of its province. */
	@Test
	public void pintxoPoteByRoute() throws Exception {
		ActivitySelectPPote ppote = open(R.id.btnTapeo, ActivitySelectPPote.class);
		((RadioButton) ppote.findViewById(R.id.rbRutas)).setChecked(true);
		ListView routes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog);
		// The six rows mix route entries and day headers; row 4 is a header, so row 5 is a route
		// under it.
		assertEquals(6, routes.getAdapter().getCount());
		assertTrue(((rutaItem) routes.getAdapter().getItem(4)).isSection());
		shadowOf(routes).performItemClick(5);

		Intent started = shadowOf(app).getNextStartedActivity();
		// The started list carries the province, so its photos are fetched for 01.
		assertEquals("01", started.getStringExtra("RESULTS_FOR_PROVINCIAS"));
		ResultsList results = Robolectric.buildActivity(ResultsList.class, started).setup().get();
		assertEquals(Arrays.asList("Taberna Laudio", "Cervecería Sagarra"), names(results.getListAdapter()));
	}

	/** The gallery lists the pintxos of the municipio with their images. */
	@Test
	public void pintxoGallery() throws Exception {
		search(open(R.id.btnTapeo, ActivitySelectPPote.class), R.id.rbGaleria);
		final ResultsListPintxos gallery = Robolectric.buildActivity(ResultsListPintxos.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// Waiting on the count and on the last item's bitmap is taken as all four images being in.
		Device.waitFor(() -> gallery.getListAdapter() != null && gallery.getListAdapter().getCount() == 4
				&& ((Element_PINTXO) gallery.getListAdapter().getItem(3)).getBitmap() != null);

		Element_PINTXO first = (Element_PINTXO) gallery.getListAdapter().getItem(0);
		assertEquals("Gilda", first.getNamePintxo());
		assertNotNull(first.getBitmap());

		// Opened without a province while the list is kept, it closes.
		android.content.Intent noProvince = new android.content.Intent(app, ResultsListPintxos.class).putExtra("TITLE_ACTIONBAR", "Pintxos");
		// Without a province extra, the screen finishes during setup.
		assertTrue(Robolectric.buildActivity(ResultsListPintxos.class, noProvince).setup().get().isFinishing());
	}

	/** Each row shows the local; its photo is downloaded once and then read from the cache; a tap opens it. */
	@Test
	public void resultsListRows() throws Exception {
		search(open(R.id.btnShowBares, ActivitySelectBares.class), R.id.rbTodos);
		final ResultsList results = results();
		final ListAdapter adapter = results.getListAdapter();
		// Every row's bitmap must be set, not just the first, before the cache is checked.
		Device.waitFor(() -> {
			for (int i = 0; i < adapter.getCount(); i++)
				if (((Taberna) adapter.getItem(i)).getBitmap() == null)
					return false;
			return true;
		});
		// The image database now holds an entry for id 1.
		assertNotNull(Utils.ExistVistaInDB(ReviewCriteria.m_dbImgs, 1));

		ListView list = results.getListView();
		android.view.View row = adapter.getView(0, null, list);
		assertEquals("Bar Txoko", ((TextView) row.findViewById(R.id.row_name_text)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.row_direction_text)).getText().toString().startsWith("Cuchillería 12"));
		assertEquals("PintxoPote: Jueves. Precio: 1.50 euros", ((TextView) row.findViewById(R.id.row_pintxopote_text)).getText().toString());
		// The rating is a float and is compared with a tolerance of 0.01.
		assertEquals(4.0f, ((RatingBar) row.findViewById(R.id.rtbValoracion)).getRating(), 0.01);
		assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
		// Sections are looked up by their index in "#ABC…Z", so 'A' is section 1, and its first
		// local sits at position 2.
		assertEquals(2, ((SectionIndexer) adapter).getPositionForSection("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf('A')));

		shadowOf(list).performItemClick(1);
		// The tapped row's position is passed on as TABERNA_POS_ORIGINAL.
		assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("TABERNA_POS_ORIGINAL", -1));

		// Opened again, the photos come from the cache at once.
		search(open(R.id.btnShowBares, ActivitySelectBares.class), R.id.rbTodos);
		// The first bitmap is read at once with no wait, which only the cache can provide.
		ListAdapter again = results().getListAdapter();
		assertNotNull(((Taberna) again.getItem(0)).getBitmap());
	}

	/** The filter rules of ReviewCriteria.GetSelection. */
	@Test
	public void selectionRules() throws Exception {
		// Bars leave lodging out; the name matches any part, in any case.
		assertEquals(Arrays.asList("Bar Txoko", "Restaurante Arana", "Asador Gorbea", "Kebab Zapa", "Taberna Laudio", "Cervecería Sagarra"),
				names(selection()));
		assertEquals(Arrays.asList("Bar Txoko"), names(selection("SEL_NOMBRE", "TXOKO")));
		assertEquals(Arrays.asList("Bar Txoko", "Asador Gorbea", "Cervecería Sagarra"), names(selection("SEL_ZONA", 1)));
		assertEquals(Arrays.asList("Kebab Zapa"), names(selection("SEL_COMIDA_RAPIDA", true)));
		// The local type must be a long under TIPOLOCAL_SELECTED_VALUE; selection would store an
		// int as an int.
		assertEquals(Arrays.asList("Taberna Laudio", "Cervecería Sagarra"), names(selection("SEL_TIPO_LOCAL", true, "TIPOLOCAL_SELECTED_VALUE", 4L)));
		assertEquals(Arrays.asList("Bar Txoko", "Restaurante Arana"), names(selection("SEL_MENU_DEL_DIA", true)));
		assertEquals(Arrays.asList("Asador Gorbea"), names(selection("SEL_TIPOCOMIDA", true, "TIPOCOMIDA_SELECTED", 2L)));
		// Lodging by star or category range.
		assertEquals(Arrays.asList("Hotel Canciller"), names(selection("SEL_HOTELES", true, "MIN_STAR", 1, "MAX_STAR", 5)));
		// Raising MAX_STAR from 5 to 20 brings in the hostal, so that range reaches the lodging
		// categories above the star values.
		assertEquals(Arrays.asList("Hotel Canciller", "Hostal Dato"), names(selection("SEL_HOTELES", true, "MIN_STAR", 1, "MAX_STAR", 20)));
		// Pintxo-pote: any route (99), a route within "-1-2-", a day, a name.
		assertEquals(Arrays.asList("Bar Txoko", "Taberna Laudio", "Cervecería Sagarra"), names(selection("SEL_PINTXOPOTE", true, "SEL_RUTA_PPOTE", 99)));
		// Route 2 matches the locals whose route string contains it, as "-1-2-" does.
		assertEquals(Arrays.asList("Taberna Laudio", "Cervecería Sagarra"), names(selection("SEL_PINTXOPOTE", true, "SEL_RUTA_PPOTE", 2)));
		// SEL_DIAS 4 picks the locals whose pintxo-pote day is 4; Bar Txoko's row shows "Jueves".
		assertEquals(Arrays.asList("Bar Txoko", "Cervecería Sagarra"), names(selection("SEL_PINTXOPOTE", true, "SEL_DIAS", 4)));
		assertEquals(Arrays.asList("Taberna Laudio"), names(selection("SEL_PINTXOPOTE", true, "SEL_NOMBRE", "laudio")));
	}
}
