/*
 * Shows two offer options as custom buttons and opens the matching offers screen when one is
 * tapped, then closes itself. The province from the launching intent is forwarded to the GastePOTE
 * offers list.
 */
package org.renrero.gastepote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class ActivitySelectOfertas extends Activity
{
	/**
	 * Holds the activity itself, not the application context. It is set in onCreate before
	 * createButtonOptions, which builds both buttons with it through getAppContext.
	 */
	private static Context m_context=null;
	private String m_strProvincia = "";
	private int m_nMunicipio = 0;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_ofertas);
        m_context = this;
        // Without extras the province stays empty and the municipality 0; getInt also yields 0
        // when the key is missing.
        Bundle extras = getIntent().getExtras();
    	if (extras !=null) {
    		m_strProvincia=extras.getString("PROVINCIA");
    		m_nMunicipio=extras.getInt("MUNICIPIO");
    	}
    	
    	createButtonOptions();
    }
    
    public static Context getAppContext() {
    	return m_context;
    }
    
    /**
     * Wraps each of the two layout views in a RelativeLayoutButton, fills in its text and icon,
     * and sends its click to ExecuteMenuOption with its offer code.
     */
    private boolean createButtonOptions () {
    	boolean bValRet = false;
    	
        RelativeLayoutButton btnCustomOf1 = new RelativeLayoutButton(getAppContext(), R.id.btnOfertaGastePOTE); 
        if (btnCustomOf1 != null) {
        	btnCustomOf1.setText(R.id.txtOption, "Te presentamos las ofertas de las que podrás disfrutar presentando esta aplicación en tu SmartPhone");
        	btnCustomOf1.setImageResource(R.id.icon_image,R.drawable.promogastepote);
        	btnCustomOf1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	ExecuteMenuOption(Constants.OFERTAS_TO_SHOW.GASTEPOTE);
                }
			});
    	
        }
        
        
        RelativeLayoutButton btnCustomOf2 = new RelativeLayoutButton(getAppContext(), R.id.btnOfertaLocalesReserva); 
        if (btnCustomOf2 != null) {
        	btnCustomOf2.setText(R.id.txtOption, "Mira las ofertas, que para ti, preparan algunos locales de GastePOTE. Mira, elige y haz tu reserva");
        	btnCustomOf2.setImageResource(R.id.icon_image,R.drawable.ofertas);
        	btnCustomOf2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	ExecuteMenuOption(Constants.OFERTAS_TO_SHOW.DESCUENTO_LOCALES);
                }
			});
        }

    	return bValRet;
    }
    
    /**
     * The local discounts screen starts with no extras, the GastePOTE list gets a title and the
     * province, and an unknown code starts nothing. This activity finishes only when a screen was
     * started, so an unknown code leaves it open.
     */
    private void ExecuteMenuOption(int idOption) {
    	
    	boolean bActivityStarted = true;
    	Intent intentSelectOfertasGPote = null; 
    	Intent intentOfertas = null;
    	Bundle bundleSelection = null;
    	
    	
    	switch (idOption) {
    		case Constants.OFERTAS_TO_SHOW.DESCUENTO_LOCALES:
            	intentOfertas = new Intent(m_context, OfertasActivity.class);
            	startActivity(intentOfertas);
    			break;
    			
    		case Constants.OFERTAS_TO_SHOW.GASTEPOTE:
            	intentSelectOfertasGPote = new Intent(m_context, ResultsListOfertasGastePOTE.class);
            	if (intentSelectOfertasGPote != null) {
            		bundleSelection = new Bundle();
            		if (bundleSelection != null) {
            			bundleSelection.putString("TITLE_ACTIONBAR", "Ahorra con GastePOTE");
            			bundleSelection.putString("OFERTAS_PROVINCIA", m_strProvincia);
            			intentSelectOfertasGPote.putExtras(bundleSelection);
            			startActivity(intentSelectOfertasGPote);
            		} else {
            			bActivityStarted = false;
            		}
            	} else {
            		bActivityStarted = false;
            	}
    			break;
    			
    		default:
    			bActivityStarted = false;
    			break;
    	}

    	if (bActivityStarted) {
    		finish();
    	}
    	
    }
    
    
    
}
