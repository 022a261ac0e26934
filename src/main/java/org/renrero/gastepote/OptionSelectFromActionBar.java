/*
 * Forwards the action code to TabernaMap through a static call, using 0 when the extra is missing,
 * then finishes at once without showing a layout.
 */
package org.renrero.gastepote;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hands the map's action bar choice (CODE_ACTION_TO_BE_PERFORMED) to TabernaMap and closes.
 */
public class OptionSelectFromActionBar extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabernaMap.receivedActionFromActionBar(getIntent().getIntExtra("CODE_ACTION_TO_BE_PERFORMED", 0));
		finish();
	}
}
