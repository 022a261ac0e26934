/*
 * Shows the restaurant's menu pages, the RESTAURANTES strings, one at a time as zoomable HTML in a
 * WebView. Previous and next buttons step through them with wrap-around, and a counter shows "i /
 * n". All navigation goes through MostrarDato, which keeps the current index and redraws the page
 * and the counter from it.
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

public class PubliRestaurante extends Activity
{
	private WebView m_webView = null;
	public Button m_btnAnterior = null;
	public Button m_btnSiguiente = null;
	public TextView m_txtCounterOfertas = null;

	/**
	 * Begins at -1 so the first forward step shows index 0.
	 */
	private int m_muestraActual = -1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);		

		// Of the layout choices, high density on screens taller than 880 gets the high variant and
		// medium density the medium one; anything else falls back to the default.
		if (ReviewCriteria.DensityScreen == Constants.SCREENDENSITY.HIGH && ReviewCriteria.SizeHeightScreen > 880)
		{
			setContentView(R.layout.publi_oferta_high);
		}
		else if (ReviewCriteria.DensityScreen == Constants.SCREENDENSITY.MEDIUM)
		{
			setContentView(R.layout.publi_oferta_medium);
		}
		else
		{
			setContentView(R.layout.publi_oferta);
		}	
		
		m_btnAnterior = (Button) findViewById (R.id.btnAnterior);
		m_btnAnterior.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				MostrarDato (false);
			} });
		
		m_btnSiguiente = (Button) findViewById (R.id.btnSiguiente);
		m_btnSiguiente.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				MostrarDato (true);
			}
		});		
		
		m_txtCounterOfertas = (TextView)findViewById (R.id.txtCounterOfertas);
		m_webView = (WebView)findViewById(R.id.webOferta);
		if (m_webView != null)
		{
			// The first page is loaded only if the layout has the WebView; the buttons are wired
			// up beforehand either way.
			MostrarDato(true);
		}
		
		ActionBar actionbar = (ActionBar) findViewById (R.id.actionbar);
		actionbar.setHomeAction(new ActionBar.IntentAction (this, createIntent (this), R.drawable.home));
		actionbar.setTitle("Nuestra carta");
    }
	
	private PublicitaryData GetData()
	{
		return PubliGeneral.GetPublicitaryData(Constants.PUBLICIDAD.RESTAURANTES);
	}
	
	public static Intent createIntent (Context context)
	{
		Intent i = new Intent(context, ReviewCriteria.class);
		i.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return i;
	}
	
	/**
	 * Advances or goes back one string and wraps at the ends: with 2 strings, next from 1 reaches
	 * 2, which equals the count and becomes 0, and previous from 0 becomes 1. With a single string
	 * the index stays at 0, and with no data or no strings nothing on screen changes.
	 */
	public void MostrarDato (boolean _siguiente)
	{
		if (GetData() != null)
		{
			int numberStrings = GetData().GetNumberStrings();
			if (numberStrings > 0)
			{
				if (numberStrings == 1)
				{
					m_muestraActual = 0;
				}
				else
				{
					if (_siguiente)
					{
						m_muestraActual++;
						if (m_muestraActual == numberStrings)
							m_muestraActual = 0;
					}
					else
					{
						m_muestraActual--;
						if (m_muestraActual == -1)
							m_muestraActual = numberStrings-1;
					}
				}
				
				if (GetData().GetStringElement(m_muestraActual) != null)
				{
					// Zoom is enabled on each load so a long menu can be enlarged.
					m_webView.getSettings().setBuiltInZoomControls(true);
					m_webView.getSettings().setSupportZoom(true);
					m_webView.loadDataWithBaseURL("blarg://ignored",GetData().GetStringElement(m_muestraActual),"text/html", "utf-8","");
				}
				
				if (m_txtCounterOfertas != null)
				{
					// For example, the second of 2 strings gives " 2 / 2 ".
					String strCounters = " " + Integer.toString(m_muestraActual+1) + " / " + Integer.toString(numberStrings) + " ";
					m_txtCounterOfertas.setText (strCounters);
				}
			}
		}
	}	

}
