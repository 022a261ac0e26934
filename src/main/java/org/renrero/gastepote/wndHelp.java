/*
 * Fills the help text from the HELP_INTENT extra. Exactly CRITERIA_VIEW gives the home help;
 * anything else, including a missing extra, gives the results-list help.
 */
package org.renrero.gastepote;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

/**
 * The help of the screen named in HELP_INTENT: the home screen (CRITERIA_VIEW) or a list
 * (LISTRESULTS_VIEW).
 */
public class wndHelp extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wnd_help);
		String strHelp = getIntent().getStringExtra("HELP_INTENT");
		((TextView) findViewById(R.id.about_content)).setText("CRITERIA_VIEW".equals(strHelp) ? R.string.criteria_help_text : R.string.listresults_help_text);
	}
}
