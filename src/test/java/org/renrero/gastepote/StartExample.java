/*
 * Sets up the host side, takes the home activity once its province data has loaded, prints what
 * that screen shows and saves a PNG of its window. It asserts nothing: the printed lines and the
 * image are its only output.
 */
package org.renrero.gastepote;

import java.io.File;
import java.io.FileOutputStream;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host's part (the backend stand-in, the phone), launches the app as the
 * launcher does, waits for the province's data, prints the home screen and writes
 * target/home.png. Run with: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartExample {

	@Test
	public void start() throws Exception {
		Device.setUp();
		ReviewCriteria home = ReviewCriteriaTest.loadHome(null).get();

		// Prints "?" when loc_provincia was never stored in the app's shared preferences.
		System.out.println("Province: " + home.getSharedPreferences(Constants.APPLICATION.APP_SHARED_PREFS, 0).getString("loc_provincia", "?")
				+ ", locals loaded: " + ReviewCriteria.m_locals.size());
		for (Taberna local : ReviewCriteria.m_locals)
			System.out.println("  " + local.getName() + " - " + local.getDirection());
		// Each category button is a composite whose label is its txtOption child, so the id is
		// looked up twice; the five buttons below are TextViews themselves.
		for (int id : new int[] {R.id.btnShowBares, R.id.btnShowRestaurantes, R.id.btnShowHoteles, R.id.btnShowOfertas})
			System.out.println("Option: " + ((TextView) home.findViewById(id).findViewById(R.id.txtOption)).getText());
		for (int id : new int[] {R.id.btnEvents, R.id.btnTapeo, R.id.btnMapas, R.id.btnUbicacion, R.id.btnGastePOTE})
			System.out.println("Button: " + ((TextView) home.findViewById(id)).getText());

		View root = home.getWindow().getDecorView();
		// The decor view's size comes from the w360dp-h640dp qualifier, and NATIVE graphics mode
		// makes draw put real pixels into the bitmap.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File("target/home.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 is ignored.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
