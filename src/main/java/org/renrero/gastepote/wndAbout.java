/*
 * Shows the static about screen from its layout, with the window title bar removed.
 */
package org.renrero.gastepote;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class wndAbout extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wnd_about);
	}
}
