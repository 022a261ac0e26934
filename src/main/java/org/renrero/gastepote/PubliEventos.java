/*
 * Shows advertising entries of the EVENTOS kind one at a time in a WebView, stepping through them
 * with previous and next buttons. onCreate picks a layout from the screen density and height kept
 * in ReviewCriteria, wires both buttons to MostrarDato and shows the first entry. MostrarDato
 * fetches the data from PubliGeneral on each call, moves a wrap-around index, loads that entry's
 * HTML and updates a position counter. The index starts at -1, so the first forward step lands on
 * entry 0.
 */
package org.renrero.gastepote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

public class PubliEventos extends Activity {

	// Control para coger actionbar
	static ActionBar	actionBar=null;
	
	private WebView m_webView=null;
	public Button m_btnAnterior=null;
	public Button m_btnSiguiente=null;
	public TextView m_txtCounterOfertas=null;
	// Flag para mantener donde me he quedado
	private int	m_muestraActual=-1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Called before setContentView, since Android only accepts window features before the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
		// A high-density screen of height 880 or less gets the default layout, because the medium
		// branch matches only MEDIUM density.
		if (ReviewCriteria.DensityScreen == Constants.SCREENDENSITY.HIGH && ReviewCriteria.SizeHeightScreen > 880)
			setContentView(R.layout.publi_oferta_high);
		else
			if (ReviewCriteria.DensityScreen == Constants.SCREENDENSITY.MEDIUM)
				setContentView(R.layout.publi_oferta_medium);
			else setContentView(R.layout.publi_oferta);

		m_btnAnterior=(Button)findViewById(R.id.btnAnterior);
		m_btnAnterior.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MostrarDato(false);
			}
		});
		m_btnSiguiente=(Button)findViewById(R.id.btnSiguiente);
		m_btnSiguiente.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MostrarDato(true);
			}
		});
		m_txtCounterOfertas=(TextView)findViewById(R.id.txtCounterOfertas);
    	// Obtenemos el actionBar
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setHomeAction(new ActionBar.IntentAction(
        		this,createIntent(this), R.drawable.home));
        actionBar.setTitle("Pr\u00f3ximamente...");
        // Atendemos el web HTML con...
        m_webView=(WebView)findViewById(R.id.webOferta);
    	// Se asegura que tiene el visor web y
        // muestra el primero directamente
        if (null != m_webView) {
        	// From the starting index -1 this forward step selects entry 0.
        	MostrarDato(true);
        }
	}
	// Function para obtener el objeto con los datos de la publicidad
	private PublicitaryData GetData() {
		return PubliGeneral.GetPublicitaryData(Constants.PUBLICIDAD.EVENTOS);
	}
	/**
	 * Also used as the home action, returning to ReviewCriteria and clearing the activities above
	 * it.
	 */
	public static Intent createIntent(Context context){
	    Intent i=new Intent(context, ReviewCriteria.class);
	    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	          return i;
	}
	public void MostrarDato(boolean _siguiente) {
		// Se asegura que tiene elementos
		if(GetData() !=null) {
			// Mostrar el dato que corresponda...
			int numberStrings=GetData().GetNumberStrings();
			// With zero entries neither the view nor the counter changes.
			if (0 < numberStrings) {
				// Si tiene solo una información sobreescribe todo
				if (numberStrings == 1) {
					m_muestraActual=0;
				}
				// Avanzamos o retrocedemos, dando la vuelta en los extremos
				else if (_siguiente) {
						 // With three entries, index 2 moves to 3 and wraps to 0; going back from
						 // 0 gives -1 and wraps to 2.
						 m_muestraActual++;
						 if (m_muestraActual == numberStrings)
							 m_muestraActual=0;
					 }
					 else {
						 m_muestraActual--;
						 if (m_muestraActual == -1)
							 m_muestraActual=numberStrings-1;
					 }
				// A null entry skips loading, but the counter below still moves.
				if (GetData().GetStringElement(m_muestraActual) !=null) {
					m_webView.getSettings().setBuiltInZoomControls(true);
					m_webView.getSettings().setSupportZoom(true);
					actionBar.setProgressBarVisibility(View.VISIBLE);
					m_webView.loadDataWithBaseURL("blarg://ignored",
							GetData().GetStringElement(m_muestraActual),
						    "text/html", "utf-8", "");
					actionBar.setProgressBarVisibility(View.GONE);
				}
				if (m_txtCounterOfertas !=null) {
					// The counter is one-based: index 0 of 4 entries shows " 1 / 4 ".
					String strCounters=" " + Integer.toString(m_muestraActual+1)+" / "+
						Integer.toString(numberStrings)+" ";
					m_txtCounterOfertas.setText(strCounters);
				}
			}
		}
	}
}
