/*
 * Shows one fixed web page in full screen. onCreate removes the title bar and the status bar, sets
 * the noticias layout and finds its WebView. displayNews then turns on zoom and JavaScript and
 * loads a single hard-coded address. requestWindowFeature comes before setContentView, because
 * Android accepts window features only before content is set.
 */
package org.renrero.gastepote;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

public class Contacto extends Activity {
	// Vista para mostrar la información.
	public WebView m_webContactanos;
	    /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Quitamos el título y clocamos el layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.noticias);
		m_webContactanos = (WebView) findViewById(R.id.webNoticias);
		displayNews();
	}

	/**
	 * Does nothing when the layout has no webNoticias view, because findViewById then returns
	 * null.
	 */
	private void displayNews() {
		// Ya tiene una vista asociada ???
		if(m_webContactanos != null) {
			// Inicialización de la WEBVIEW
			m_webContactanos.getSettings().setBuiltInZoomControls(true);
			m_webContactanos.getSettings().setSupportZoom(true);
			m_webContactanos.getSettings().setJavaScriptEnabled(true);
			m_webContactanos.loadUrl("http://www.sample-site.example/downloads/noticias/01/conocenos.html");
		}
	}
}
