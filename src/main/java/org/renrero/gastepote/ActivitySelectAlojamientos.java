/*
 * Lets the user pick a lodging category with a radio group and opens ResultsList filtered to that
 * category for the province received in the launching intent. onCreate reads the PROVINCIA and
 * MUNICIPIO extras and binds the button and radio group. It wires listeners only when both views
 * are found. Changing the checked radio button only relabels the search button. Pressing the
 * button reads the current choice, packs a bundle with a title and a MIN_STAR/MAX_STAR range,
 * starts ResultsList and finishes this activity.
 */
package org.renrero.gastepote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;

public class ActivitySelectAlojamientos extends Activity 
{
	final int SEL_TIPOS_COMIDAS=0;
	final int SEL_ZONAS=1;
	
	/**
	 * Static reference set to the current instance in onCreate so getAppContext can hand it out;
	 * it is null until the first onCreate runs and is replaced by each new instance.
	 */
	private static Context context;
	
	// Selection elements
	private Button m_btnSearchAlojamiento = null;
	private RadioGroup m_radioGroup = null;

	/**
	 * Province name from the PROVINCIA extra, forwarded as RESULTS_FOR_PROVINCIAS; stays empty
	 * when the intent has no extras, but becomes null if extras exist without that key, since
	 * Bundle.getString returns null for a missing key.
	 */
	private String m_strProvincia = "";
	private int m_nMunicipio = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		context = this;
		
		// requestWindowFeature must run before setContentView; Android rejects feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_alojamiento);
		
		// Retrieve parameters from activity
		Bundle info = this.getIntent().getExtras();
		// getExtras returns null when the launching intent carried no extras, in which case the
		// field defaults above remain.
		if (null != info)
		{
			m_strProvincia = info.getString("PROVINCIA");
			m_nMunicipio = info.getInt("MUNICIPIO");
		}
		
		m_btnSearchAlojamiento = (Button) findViewById(R.id.btnSearchSelection);
		m_radioGroup = (RadioGroup) findViewById(R.id.radioGroupSelectAlojamiento);
		
		// If the layout lacks either view, no listeners are attached and the screen does nothing;
		// addListeners dereferences both without checking.
		if ((null != m_btnSearchAlojamiento) && (null != m_radioGroup))
		{
			addListeners();
		}
	}
	
	public static Context getAppContext() 
	{
        return ActivitySelectAlojamientos.context;
    }
	
	private void addListeners()
	{
		// The checked-change listener only updates the button label; no search starts until the
		// button is pressed. An id matched by none of the branches leaves the label unchanged.
		m_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
		{
            public void onCheckedChanged(RadioGroup group, int checkedId) 
            {
                if (checkedId == R.id.rbTodos)
                {
                	if (null != m_btnSearchAlojamiento) m_btnSearchAlojamiento.setText("TODO alojamiento");
                } 
                else if (checkedId == R.id.rbHoteles5y4) 
                {
                	if (null != m_btnSearchAlojamiento) m_btnSearchAlojamiento.setText("LOS HOTELES");
                }
                else if (checkedId == R.id.rbHostales) 
                {
                	if (null != m_btnSearchAlojamiento) m_btnSearchAlojamiento.setText("Mostrar Hostales");
                }
                else if (checkedId == R.id.rbAlbergues) 
                {
                	if (null != m_btnSearchAlojamiento) m_btnSearchAlojamiento.setText("Mostrar Albergues");
                }
                else if (checkedId == R.id.rbApartamentos) 
                {
                	if (null != m_btnSearchAlojamiento) m_btnSearchAlojamiento.setText("Mostrar Apartamentos");
                }
                else if (checkedId == R.id.rbAlquiler) 
                {
                	if (null != m_btnSearchAlojamiento) m_btnSearchAlojamiento.setText("Mostrar Alquileres");
                }
                else if (checkedId == R.id.rbOtros) 
                {
                	if (null != m_btnSearchAlojamiento) m_btnSearchAlojamiento.setText("Otros Alojamientos");
                }
            }
        });
		
		m_btnSearchAlojamiento.setOnClickListener(new Button.OnClickListener()
		{
            @Override
            public void onClick(View v) 
            {
            	// Search alojamientos for provincia
            	if (null != m_radioGroup)
            	{
            		int checkedId=m_radioGroup.getCheckedRadioButtonId();
            		// RadioGroup returns -1 when no button is checked, so a press with nothing
            		// selected is ignored.
            		if (checkedId == -1) return;
            		
            		Intent intentAlojamientos=new Intent(ActivitySelectAlojamientos.this.getApplicationContext(),ResultsList.class);
            		Bundle bundleSelection=new Bundle();;
            		
            		// Every category sends SEL_MULTIPLE, SEL_HOTELES and the province; only the
            		// title and the star range set below differ between branches.
            		bundleSelection.putBoolean("SEL_MULTIPLE",true);
            		bundleSelection.putBoolean("SEL_HOTELES",true);
            		bundleSelection.putString("RESULTS_FOR_PROVINCIAS",m_strProvincia);
            		
            		// Each branch sets the MIN_STAR/MAX_STAR bounds: rbTodos spans HOTEL_1 to
            		// OTROS, rbHoteles5y4 spans HOTEL_1 to HOTEL_5, and every other category sets
            		// both bounds to its own single constant.
            		if (checkedId == R.id.rbTodos)
                    {
            			bundleSelection.putString("TITLE_ACTIONBAR","Hoteles y Otros Alojamientos");
            			bundleSelection.putInt("MIN_STAR",Constants.ALOJAMIENTO.HOTEL_1);
            			bundleSelection.putInt("MAX_STAR",Constants.ALOJAMIENTO.OTROS);
                    } 
                    else if (checkedId == R.id.rbHoteles5y4) 
                    {
                    	bundleSelection.putString("TITLE_ACTIONBAR","Los  HOTELES");
                    	bundleSelection.putInt("MAX_STAR",Constants.ALOJAMIENTO.HOTEL_5);
                    	bundleSelection.putInt("MIN_STAR",Constants.ALOJAMIENTO.HOTEL_1);
                    }
                    else if (checkedId == R.id.rbHostales) 
                    {
                    	bundleSelection.putString("TITLE_ACTIONBAR","Hostales");
                    	bundleSelection.putInt("MAX_STAR",Constants.ALOJAMIENTO.HOSTALES);
                    	bundleSelection.putInt("MIN_STAR",Constants.ALOJAMIENTO.HOSTALES);
                    }
                    else if (checkedId == R.id.rbAlbergues) 
                    {
                    	bundleSelection.putString("TITLE_ACTIONBAR","Albergues");
                    	bundleSelection.putInt("MAX_STAR",Constants.ALOJAMIENTO.ALBERGUES);
                    	bundleSelection.putInt("MIN_STAR",Constants.ALOJAMIENTO.ALBERGUES);
                    }
                    else if (checkedId == R.id.rbApartamentos) 
                    {
                    	bundleSelection.putString("TITLE_ACTIONBAR","Apartamentos");
                    	bundleSelection.putInt("MAX_STAR",Constants.ALOJAMIENTO.APARTAMENTOS);
                    	bundleSelection.putInt("MIN_STAR",Constants.ALOJAMIENTO.APARTAMENTOS);
                    }
                    else if (checkedId == R.id.rbAlquiler) 
                    {
                    	bundleSelection.putString("TITLE_ACTIONBAR","Alquileres");
                    	bundleSelection.putInt("MAX_STAR",Constants.ALOJAMIENTO.ALQUILERES);
                    	bundleSelection.putInt("MIN_STAR",Constants.ALOJAMIENTO.ALQUILERES);
                    }
                    else if (checkedId == R.id.rbOtros) 
                    {
                    	bundleSelection.putString("TITLE_ACTIONBAR","Otros Alojamientos");
                    	bundleSelection.putInt("MAX_STAR",Constants.ALOJAMIENTO.OTROS);
                    	bundleSelection.putInt("MIN_STAR",Constants.ALOJAMIENTO.OTROS);
                    }
            		
            		intentAlojamientos.putExtras(bundleSelection);
            		
            		// Start Results
            		startActivity(intentAlojamientos);
            		
            		// Finishing removes this selector from the back stack, so leaving ResultsList
            		// returns to the screen before this one rather than here.
            		finish();
            	}
            }
        });
	}
}
