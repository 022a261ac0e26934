/*
 * Checks the local's page, PubliGeneral, and the screens it opens, along with favourites, ratings
 * and screen sharing, against the data for province 01. open waits until the page's list and its
 * publicity are in and its photos are no longer pending, so most assertions run on a finished
 * page. PubliGeneral keeps its publicity data in a static array, so one test resets it by
 * reflection. Favourites are read back through FavoritosDB and ratings through a second
 * Valoraciones screen, so both checks go through storage or the backend rather than the first
 * screen's state.
 */
package org.renrero.gastepote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PubliGeneralTest extends HomeLoaded {
	/** The page of the local, opened as the results list or a favourite opens it, run until its publicity is in. */
	private PubliGeneral open(Intent intent) throws Exception {
		final PubliGeneral page = Robolectric.buildActivity(PubliGeneral.class, intent).setup().get();
		// The wait needs GetPublicitaryData(3) to hold two strings and the photo download to be
		// over, so the checks that follow see the page complete.
		Device.waitFor(() -> page.getListAdapter() != null && PubliGeneral.GetPublicitaryData(3) != null
				&& PubliGeneral.GetPublicitaryData(3).GetNumberStrings() == 2 && !PubliGeneral.isWaitingForFotos());
		return page;
	}

	private Intent fromList(int position) {
		// TABERNA_POS_ORIGINAL is a position in the loaded list, as the results list passes it.
		return new Intent(app, PubliGeneral.class).putExtra("TABERNA_POS_ORIGINAL", position);
	}

	private static List<String> options(PubliGeneral page) {
		List<String> options = new ArrayList<String>();
		// Each row is built fresh and its option name read, so the list keeps the adapter's order.
		for (int i = 0; i < page.getListAdapter().getCount(); i++)
			options.add(((TextView) page.getListAdapter().getView(i, null, page.getListView()).findViewById(R.id.row_name_option)).getText().toString());
		return options;
	}

	private static View action(PubliGeneral page, int index) {
		return ((ViewGroup) page.findViewById(R.id.actionbar_actions)).getChildAt(index);
	}

	private static int actionIcon(PubliGeneral page, int index) {
		// getCreatedFromResId gives the resource the button's image came from, so the favourite
		// state can be compared with R.drawable ids.
		return shadowOf(((ImageButton) action(page, index)).getDrawable()).getCreatedFromResId();
	}

	/** The local's page: name, address, cover, options by its publicity, about us, a pintxo, photos, an offer's page, the map. */
	@Test
	public void localPage() throws Exception {
		PubliGeneral page = open(fromList(0));
		assertEquals("Bar Txoko", ((TextView) page.findViewById(R.id.txtTabernaName)).getText().toString());
		assertEquals("Cuchillería 12", ((TextView) page.findViewById(R.id.txtTabernaAddress)).getText().toString());
		assertEquals(Arrays.asList("Sobre nosotros", "Las fotos", "Nuestra oferta", "Otra Información y novedades", "Carta",
				"Nuestros eventos", "Menús del día", "Así nos valoran"), options(page));

		ListView list = page.getListView();
		// aboutUs taps option 0 and reads the HTML the dialog's WebView was given.
		assertTrue(aboutUs(page).contains("Bar de pintxos en el Casco Viejo"));

		Gallery gallery = (Gallery) page.findViewById(R.id.galleryPintxos);
		// Tapping the first pintxo of the gallery shows a dialog with the pintxo's image.
		gallery.performItemClick(gallery, 0, 0);
		Dialog pintxo = ShadowDialog.getLatestDialog();
		assertNotNull(pintxo.findViewById(R.id.imgPintxo));

		// Option 1 is "Las fotos"; its screen's gallery holds the local's two photos.
		shadowOf(list).performItemClick(1);
		PubliFotos fotos = Robolectric.buildActivity(PubliFotos.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals(2, ((Gallery) fotos.findViewById(R.id.galleryFotoTaberna)).getAdapter().getCount());

		// Option 2 is "Nuestra oferta", which starts the list of offered items.
		shadowOf(list).performItemClick(2);
		ListViewItemsOfertas ofertas = Robolectric.buildActivity(ListViewItemsOfertas.class, shadowOf(app).getNextStartedActivity()).setup().get();
		View row = ofertas.getListAdapter().getView(1, null, ofertas.getListView());
		assertEquals("Tortilla de patata", ((TextView) row.findViewById(R.id.item_oferta)).getText().toString());
		// Tapping row 1 starts the pager at that same position, checked both through the extra and
		// through the pager's current item.
		shadowOf(ofertas.getListView()).performItemClick(1);
		Intent pager = shadowOf(app).getNextStartedActivity();
		assertEquals(1, pager.getIntExtra("PUBLI_CURRENT_POSITION", -1));
		pagerPubliLocal pages = Robolectric.buildActivity(pagerPubliLocal.class, pager).setup().get();
		assertEquals(1, ((android.support.v4.view.ViewPager) pages.findViewById(R.id.pagerPubliLocal)).getCurrentItem());

		// The first action-bar action starts the map screen.
		action(page, 0).performClick();
		assertEquals(TabernaMap.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// The next local, with no "about us" publicity of its own, shows none of this one's.
		final PubliGeneral arana = Robolectric.buildActivity(PubliGeneral.class, fromList(1)).setup().get();
		// Only the adapter is awaited; the check is that the publicity left by the first local
		// does not show here.
		Device.waitFor(() -> arana.getListAdapter() != null);
		assertFalse(aboutUs(arana).contains("Bar de pintxos"));
	}

	/** A local opened from a push message: a pintxo tapped while no data have come (local 99 has none) opens nothing and does not crash. */
	@Test
	public void pintxoTappedBeforeTheData() throws Exception {
		// m_dataPublicitary is a private static field; reflection replaces it with eleven empty
		// slots, so nothing loaded by an earlier page remains.
		java.lang.reflect.Field slots = PubliGeneral.class.getDeclaredField("m_dataPublicitary");
		slots.setAccessible(true);
		slots.set(null, new PublicitaryData[11]);	// as in a new process
		// Opened by id, as a notification opens it, and not by list position.
		Intent push = new Intent(app, PubliGeneral.class).putExtra("ACCESS_DIRECT_TO_ID", 99).putExtra("FROM_PUSH_MESSAGE", true);
		PubliGeneral page = Robolectric.buildActivity(PubliGeneral.class, push).setup().get();
		Gallery gallery = (Gallery) page.findViewById(R.id.galleryPintxos);
		// The tap comes right after setup, before any data could be read.
		gallery.performItemClick(gallery, 0, 0);
		// The latest dialog may be null or some other dialog; only a pintxo dialog fails the test.
		assertFalse(ShadowDialog.getLatestDialog() instanceof PubliGeneral.DialogPintxoSelected);
	}

	/** Sharing the screen hands a content Uri of its image to the app that takes JPEG images, and closes. */
	@Test
	public void shareTheScreen() throws Exception {
		android.content.ComponentName mail = new android.content.ComponentName("org.example.mail", "org.example.mail.Send");
		// Registers an activity that accepts ACTION_SEND for image types, so the share has an app
		// to resolve to.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
		android.content.IntentFilter images = new android.content.IntentFilter(Intent.ACTION_SEND);
		images.addCategory(Intent.CATEGORY_DEFAULT);
		images.addDataType("image/*");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, images);
		// The sharing screen works on the activity stored in GlobalVars.g_activityCompartir, so
		// home is set there first.
		GlobalVars.g_activityCompartir = home;
		ComparteScreen share = Robolectric.buildActivity(ComparteScreen.class).setup().get();
		// The started intent wraps the send intent in EXTRA_INTENT, as a chooser intent does.
		Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("content", ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
		assertEquals("org.example.mail", send.getPackage());
		assertTrue(share.isFinishing());
	}

	/** The page that "Sobre nosotros" shows. */
	private static String aboutUs(PubliGeneral page) {
		shadowOf(page.getListView()).performItemClick(0);
		// The about-us dialog's view is a WebView filled through loadDataWithBaseURL, whose data
		// field holds the HTML given.
		WebView about = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		return shadowOf(about).getLastLoadDataWithBaseURL().data;
	}

	/** The favourite action adds the local and turns to "remove", and back; the favourites list has it and opens it by id. */
	@Test
	public void favourites() throws Exception {
		PubliGeneral page = open(fromList(0));
		// Action 2 is the favourite toggle; favorito_add means the local is not yet a favourite.
		assertEquals(R.drawable.favorito_add, actionIcon(page, 2));
		action(page, 2).performClick();
		// Idles so anything the click posted to the main looper has run before the checks.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// A separate FavoritosDB helper on the same name reads what the click stored, so the check
		// goes through storage.
		assertTrue(new FavoritosDB(app, "UserPreferences", null, 1).existsRegister(1));
		assertEquals(R.drawable.favorito_sub, actionIcon(page, 2));

		shadowOf(home).clickMenuItem(R.id.settingsFavoritos);
		final ResultsListFavoritos favoritos = Robolectric.buildActivity(ResultsListFavoritos.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// The favourite's image loads after the list shows, so it is polled for.
		Device.waitFor(() -> ((Element_FAVORITO) favoritos.getListAdapter().getItem(0)).getBitmap() != null);
		assertEquals(1, favoritos.getListAdapter().getCount());
		shadowOf(favoritos.getListView()).performItemClick(0);
		// The favourite opens the page by id; open waits for it as it does for a page opened by
		// position.
		PubliGeneral byId = open(shadowOf(app).getNextStartedActivity());
		assertEquals("Bar Txoko", ((TextView) byId.findViewById(R.id.txtTabernaName)).getText().toString());
		assertEquals(R.drawable.favorito_sub, actionIcon(byId, 2));

		// Clicking again on the first page, which still shows "remove", drops the favourite and
		// must leave no registers.
		action(page, 2).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(R.drawable.favorito_add, actionIcon(page, 2));
		assertTrue(new FavoritosDB(app, "UserPreferences", null, 1).readRegisters().isEmpty());
	}

	/** The ratings' averages and approved comments, with "Obteniendo datos..." closed; a new rating is posted and then shows. */
	@Test
	public void ratings() throws Exception {
		Intent intent = new Intent(app, Valoraciones.class).putExtra("TABERNA_ID", 1).putExtra("TABERNA_NAME", "Bar Txoko");
		final Valoraciones valoraciones = Robolectric.buildActivity(Valoraciones.class, intent).setup().get();
		// Taken right after setup, this is the dialog shown while fetching, and the wait needs it
		// closed.
		final Dialog obtaining = ShadowDialog.getLatestDialog();
		Device.waitFor(() -> !obtaining.isShowing() && valoraciones.getListAdapter() != null && valoraciones.getListAdapter().getCount() == 2);
		// 3.5 is the service average the backend data give for this local.
		assertEquals("3.5", ((TextView) valoraciones.findViewById(R.id.txtMediaServicio)).getText().toString());

		valoraciones.findViewById(R.id.btnParticipar).performClick();
		Valorar valorar = Robolectric.buildActivity(Valorar.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// Every rating bar of the form is set to 5 before submitting.
		for (int id : new int[] {R.id.rtbValorServicio, R.id.rtbValorComida, R.id.rtbValorAmbiente, R.id.rtbValorPintxoPote, R.id.rtbValorCalPrecio})
			((RatingBar) valorar.findViewById(id)).setRating(5);
		((EditText) valorar.findViewById(R.id.editValoracion)).setText("Estupendo");
		// Submitting asks for the participant's name and phone in a dialog, and accepting that
		// dialog posts the rating.
		valorar.findViewById(R.id.btnPuntuar).performClick();
		Dialog data = ShadowDialog.getLatestDialog();
		((EditText) data.findViewById(R.id.editNombreParticipante)).setText("Ane");
		((EditText) data.findViewById(R.id.editTelefonoParticipante)).setText("600000003");
		data.findViewById(R.id.btnAccept).performClick();
		// The form finishing is taken as the post being done.
		Device.waitFor(() -> valorar.isFinishing());

		// A new screen fetches again, so a third row shows the backend kept the new rating.
		final Valoraciones again = Robolectric.buildActivity(Valoraciones.class, intent).setup().get();
		Device.waitFor(() -> again.getListAdapter() != null && again.getListAdapter().getCount() == 3);
	}
}
