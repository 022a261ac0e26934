/*
 * Asks DataAccess for the local's publicity counters. When the answer arrives, it picks the html
 * file at the requested ordinal and loads that file's server address in the WebView. The progress
 * bar stays visible from the request until the answer, whether or not a page is found.
 */
package org.renrero.gastepote;

import org.json.JSONObject;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

/**
 * Shows a local's page kept on the publicity server: the html file number VWEB_ORDINALHTML of
 * the local VWEB_IDTABERNA in folder VWEB_CODE_FOLDER of province VWEB_PROVINCIA.
 */
public class VisorWebFromServer extends Activity implements ResponsePubliListener {
	private String m_strProvincia;
	private String m_strFolder;
	private int m_nOrdinal;
	private ActionBar m_actionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.visorweb);
		Bundle extras = getIntent().getExtras();
		m_strProvincia = extras.getString("VWEB_PROVINCIA");
		m_strFolder = extras.getString("VWEB_CODE_FOLDER");
		// getInt gives 0 when VWEB_ORDINALHTML is missing, so the first html file is used.
		m_nOrdinal = extras.getInt("VWEB_ORDINALHTML");
		m_actionBar = (ActionBar) findViewById(R.id.actionbar);
		m_actionBar.setHomeAction(new ActionBar.IntentAction(this, TabernaMap.createIntentHome(this), R.drawable.home));
		m_actionBar.setTitle(extras.getString("VWEB_TITULO"));
		m_actionBar.setProgressBarVisibility(View.VISIBLE);
		// The answer comes back through onCounterPintxosReceived, which posts its view changes to
		// the UI thread.
		new DataAccess().ObtenerCountersPubliAsync(m_strFolder, this, m_strProvincia, extras.getInt("VWEB_IDTABERNA"));
	}

	@Override
	public void onCounterPintxosReceived(JSONObject _respuesta) {
		String strUrl = null;
		try {
			// html_components follow jpg_components when there are images.
			int idxHtml = (_respuesta.getInt("num_jpg") > 0) ? 1 : 0;
			String strFile = _respuesta.getJSONArray("results").getJSONObject(idxHtml).getJSONArray("html_components")
					.getJSONObject(m_nOrdinal).getString("file_name");
			strUrl = "http://www.publi-server.example/Downloads/" + m_strProvincia + "/" + m_strFolder + "/" + strFile;
		} catch (Exception e) {
			// A missing key or an ordinal past the end of the list ends up here with strPage still
			// null, so the progress bar hides and no page loads.
			Utils.WriteLogCat("GastePOTE.VisorWeb", "No page: " + e.getMessage());
		}
		final String strPage = strUrl;
		runOnUiThread(new Runnable() {
			public void run() {
				m_actionBar.setProgressBarVisibility(View.GONE);
				if (strPage != null)
					((WebView) findViewById(R.id.webVisor)).loadUrl(strPage);
			}
		});
	}
}
