/*
 * Lets the user choose how to search bars and similar venues: all, by name, fast food, by zone or
 * by venue type. It then opens ResultsList with a bundle describing that choice. onCreate reads
 * PROVINCIA and MUNICIPIO, preselects the first radio button and wires listeners. If
 * ReviewCriteria reports it is still waiting for results, onCreate also shows a progress dialog
 * that a CustomTimer polls until the wait ends. Name, zone and type choices go through a dialog
 * first: DlgGetNombre calls back OnReadyListener, and the zone and type lists call listenerZonas
 * or listenerTipoLocales, which build the intent. Each path that starts ResultsList then finishes
 * this activity.
 */
package org.renrero.gastepote;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

public class ActivitySelectBares extends Activity 
{
	/**
	 * Codes passed to getListToListView to choose which global list it turns into strings; only
	 * RB_ZONA, RB_TIPO_LOCAL and RB_COMIDA_RAPIDA are handled there.
	 */
	final int RB_TODOS_LOS_LOCALES=0;
	final int RB_NOMBRE_LOCAL=1;
	final int RB_COMIDA_RAPIDA=2;
	final int RB_ZONA=3;
	final int RB_TIPO_LOCAL=4;
	
	/**
	 * Static reference set to the current instance in onCreate; getAppContext returns it so
	 * dialogs created inside listeners open in this activity's window.
	 */
	private static Context m_context;
	
	// Selection elements
	private RadioGroup m_radioGroup = null;
	private Button m_btnSearchBares = null;
	
	private String m_strProvincia = "";
	private int m_nMunicipio = 0;
	
	/**
	 * Zone dialog kept in a field so listenerZonas can dismiss it; rebuilt on every
	 * ShowDialogZonas call and cleared after a pick.
	 */
	Dialog m_listDialogZonas;
	// The zones the dialog lists, in its order.
	private List<Element_ZONABARRIO> m_lstZonasShown = new ArrayList<Element_ZONABARRIO>();
	Dialog m_listDialogTipoLocales;
	
	/**
	 * The handler drives the polling timer; the timer and progress dialog exist only while
	 * onCreate found a pending wait and timerCtrlFromNotification has not yet seen it end.
	 */
	private Handler hdlTimerFromNotification = new Handler();
    private CustomTimer fromNotificationTimer = null;
    private ProgressDialog progressDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		m_context = this;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Zero means no municipality filter: getListToListView lists every zone when this value is
		// 0 or less.
		m_nMunicipio = 0;
		
		// Any exception raised during setup is caught and ignored, so the activity stays open with
		// whatever was set up before the failure.
		try
		{
			setContentView(R.layout.activity_select_bares);
			
			// Retrieve parameters from activity
			Bundle info = this.getIntent().getExtras();
			if (null != info)
			{
				m_strProvincia = info.getString("PROVINCIA");
				m_nMunicipio = info.getInt("MUNICIPIO");
			}
			
			// Elements for selection screen
			m_radioGroup = (RadioGroup) findViewById(R.id.radioGroupSelectBares);
			m_btnSearchBares = (Button) findViewById(R.id.btnSearchSelection);
			
			if ((null != m_radioGroup) && (null != m_btnSearchBares))
			{
				// The first child is checked before addListeners runs, so the change listener does
				// not fire for this preselection. The cast assumes that child is a RadioButton; if
				// it is not, the exception falls into the catch below.
				m_btnSearchBares.setText("Mostrar TODOS");
				((RadioButton) m_radioGroup.getChildAt(0)).setChecked(true);
				
				addListeners();
			}
			
			// While ReviewCriteria is still waiting for results, a progress dialog covers the
			// screen and a CustomTimer, given an interval argument of 200, runs
			// timerCtrlFromNotification to close it once the wait ends.
			if (WaitingForDataResults())
	        {
				// Show Progress Dialog
				progressDialog = ProgressDialog.show(this, "", "Obteniendo datos...");
				
				// Create timer
				if (null == fromNotificationTimer) fromNotificationTimer = new CustomTimer(hdlTimerFromNotification, timerCtrlFromNotification, 200);
				// Start timer
				fromNotificationTimer.start();
	        }
		}
		catch(Exception E)
		{
			
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// Stops the polling timer and dismisses the progress dialog so neither outlives the
		// activity; both are already null if the wait ended, so the checks skip them.
		if (fromNotificationTimer != null)
			fromNotificationTimer.stop();
		if (progressDialog != null)
			progressDialog.dismiss();
		super.onDestroy();
	}

	public static Context getAppContext() 
	{
        return ActivitySelectBares.m_context;
    }
	
	/**
	 * Ignores the animations the caller passes and always uses this app's own in and out
	 * transitions.
	 */
	@Override
	public void overridePendingTransition(int enterAnim, int exitAnim) 
	{
	    super.overridePendingTransition(R.drawable.transition_activity_in, R.drawable.transition_activity_out);
	}
	
	private void addListeners()
	{
		// Selecting name, zone or type opens its dialog at once; selecting all or fast food only
		// relabels the button.
		m_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
		{
            public void onCheckedChanged(RadioGroup group, int checkedId) 
            {
                if (checkedId == R.id.rbTodos)
                {
                	if (null != m_btnSearchBares) m_btnSearchBares.setText("Mostrar TODOS");
                } 
                else if (checkedId == R.id.rbNombre) 
                {
                	if (null != m_btnSearchBares) m_btnSearchBares.setText("Selección por Nombre");
                	
                	// Ask for the name of bar, pub, etc...
                	DlgGetNombre dlgNombre = new DlgGetNombre(ActivitySelectBares.getAppContext(),"",new OnReadyListener());
                	dlgNombre.show();
                }
                else if (checkedId == R.id.rbComRap) 
                {
                	if (null != m_btnSearchBares) m_btnSearchBares.setText("Locales Comida Rápida");
                }
                else if (checkedId == R.id.rbZona) 
                {
                	if (null != m_btnSearchBares) m_btnSearchBares.setText("Selección por Zona");
                	ShowDialogZonas();
                }
                else if (checkedId == R.id.rbTipAmb) 
                {
                	if (null != m_btnSearchBares) m_btnSearchBares.setText("Selección por Tipo Local");
                	ShowDialogTipoLocales();
                }
            }
        });
		
		m_btnSearchBares.setOnClickListener(new Button.OnClickListener()
		{
            @Override
            public void onClick(View v) 
            {
            	// Click on button 'show' to search bars
            	if (null != m_radioGroup)
            	{
            		// -1 means no radio button is checked, so the press is ignored.
            		int nIdChecked=m_radioGroup.getCheckedRadioButtonId();
            		if (nIdChecked == -1) return;
            		
            		// rbTodos sends province and municipality, and fast food adds
            		// SEL_COMIDA_RAPIDA. Name, zone and type reopen their dialogs, whose callbacks
            		// launch the results, so the button also works after a dialog was dismissed.
            		if (nIdChecked == R.id.rbTodos)
                    {
                    	// Create intent to show results
                		Intent intentSearchBares=new Intent(ActivitySelectBares.getAppContext(),ResultsList.class);
                		
                		Bundle bundleSelection=new Bundle();;
                		bundleSelection.putString("PROVINCIA",m_strProvincia);
                		bundleSelection.putString("RESULTS_FOR_PROVINCIAS",m_strProvincia);
                		bundleSelection.putInt("MUNICIPIO",m_nMunicipio);
                		
                		intentSearchBares.putExtras(bundleSelection);
                		
                		// Start Results
                		startActivity(intentSearchBares);
                		
                		finish();
                    }
                    else if (nIdChecked == R.id.rbNombre) 
                    {
                    	// Ask for the name of bar, pub, etc...
                    	DlgGetNombre dlgNombre = new DlgGetNombre(ActivitySelectBares.getAppContext(),"",new OnReadyListener());
                    	dlgNombre.show();
                    }
                    else if (nIdChecked == R.id.rbZona)
                    {
                    	ShowDialogZonas();
                    }
                    else if (nIdChecked == R.id.rbTipAmb)
                    {
                    	ShowDialogTipoLocales();
                    }
                    else if (nIdChecked == R.id.rbComRap)
                    {
                    	// Create intent to show results only of locales comida rapida
                		Intent intentSearchBares=new Intent(ActivitySelectBares.getAppContext(),ResultsList.class);
                		
                		Bundle bundleSelection=new Bundle();;
                		bundleSelection.putBoolean("SEL_COMIDA_RAPIDA",true);
                		bundleSelection.putString("PROVINCIA",m_strProvincia);
                		bundleSelection.putString("RESULTS_FOR_PROVINCIAS",m_strProvincia);
                		bundleSelection.putInt("MUNICIPIO",m_nMunicipio);
                		
                		intentSearchBares.putExtras(bundleSelection);
                		
                		// Start Results
                		startActivity(intentSearchBares);
                		
                		finish();
                    }
            	}
            }
		});
	}
	
	private void ShowDialogZonas()
    {
		// Create custom dialog object
    	m_listDialogZonas = new Dialog(this);
    	// Include dialog layout
    	m_listDialogZonas.setTitle("Selecciona la Zona");
    	// A new Dialog replaces the field on every call. The list comes from
    	// getListToListView(RB_ZONA), which also refills m_lstZonasShown so a clicked position
    	// maps back to the zone shown there.
    	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View v=inflater.inflate(R.layout.dlg_common_dialog,null,false);
    	m_listDialogZonas.setContentView(v);
    	m_listDialogZonas.setCancelable(true);
    	
    	ListView listRutas=(ListView)m_listDialogZonas.findViewById(R.id.list_dialog);
    	listRutas.setOnItemClickListener(listenerZonas);
    	listRutas.setAdapter(new ArrayAdapter<String>(this,R.layout.dlg_common_dialog_list_item,getListToListView(RB_ZONA)));
    	
    	m_listDialogZonas.show();
    }
    	
	private void ShowDialogTipoLocales()
    {
		// Create custom dialog object
    	m_listDialogTipoLocales = new Dialog(this);
    	// Include dialog layout
    	m_listDialogTipoLocales.setTitle("Selecciona Tipo Local");
    	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View v=inflater.inflate(R.layout.dlg_common_dialog,null,false);
    	m_listDialogTipoLocales.setContentView(v);
    	m_listDialogTipoLocales.setCancelable(true);
    	
    	ListView listRutas=(ListView)m_listDialogTipoLocales.findViewById(R.id.list_dialog);
    	listRutas.setOnItemClickListener(listenerTipoLocales);
    	listRutas.setAdapter(new ArrayAdapter<String>(this,R.layout.dlg_common_dialog_list_item,getListToListView(RB_TIPO_LOCAL)));
    	
    	m_listDialogTipoLocales.show();
    }   	
    
	/**
	 * Turns one global list into descriptions for a list dialog, returning null when that global
	 * list is null or the code is unhandled. For zones it filters by municipality and records the
	 * kept elements in m_lstZonasShown in the same order. For example, with m_nMunicipio 7 and
	 * zones for municipalities 7, 3 and 7, the dialog shows the first and third, and position 1
	 * maps to the third zone.
	 */
	private List<String> getListToListView(int codeDataType)
    {
    	List<String> list = null;
        
    	// Get list of zones
    	if (codeDataType == RB_ZONA)
    	{
    		if (null != GlobalVars.g_lstZonasBarrios)
        	{
            	list = new ArrayList<String>();
            	// Cleared before refilling so positions always match the strings returned by this
            	// call, not an earlier one.
            	m_lstZonasShown.clear();
            	
            	for(int i=0; i<GlobalVars.g_lstZonasBarrios.size(); i++) 
            	{
            		// A municipality of 0 or less disables the filter, so every zone is listed.
            		if ((m_nMunicipio <= 0) || (GlobalVars.g_lstZonasBarrios.get(i).getIdMunicipio() == m_nMunicipio))
            		{
            			list.add(GlobalVars.g_lstZonasBarrios.get(i).getDescription());	
            			m_lstZonasShown.add(GlobalVars.g_lstZonasBarrios.get(i));
            		}
                }
            	
            	return list;
        	}	
    	}
    	// Get list of TipoLocales
    	else if (codeDataType == RB_TIPO_LOCAL)
    	{
    		if (null != GlobalVars.g_lstTipoLocales)
        	{
    			list = new ArrayList<String>();
            	
            	// Type entries are not filtered and keep their order, so listenerTipoLocales can
            	// index g_lstTipoLocales directly with the clicked position.
            	for(int i=0; i<GlobalVars.g_lstTipoLocales.size(); i++) 
            	{
        			list.add(GlobalVars.g_lstTipoLocales.get(i).getDescription());	
                }
        	}
    	}
    	// Get list of ComidaRapida
    	else if (codeDataType == RB_COMIDA_RAPIDA)
    	{
    		if (null != GlobalVars.g_lstComidaRapida)
        	{
    			list = new ArrayList<String>();
            	
            	for(int i=0; i<GlobalVars.g_lstComidaRapida.size(); i++) 
            	{
        			list.add(GlobalVars.g_lstComidaRapida.get(i).getDescription());	
                }
        	}
    	}
    	
    	return list;
    }
	
	private boolean WaitingForDataResults()
    {
		return ReviewCriteria.isWaitingForResults();
    }
	
	public AdapterView.OnItemClickListener listenerZonas = new AdapterView.OnItemClickListener() 
    {
		public void onItemClick(AdapterView parent,View v,int position,long id)
   		{
    		// Create intent to show results
    		Intent intentSearchBares=new Intent(ActivitySelectBares.this.getApplicationContext(),ResultsList.class);
    		
    		Bundle bundleSelection=new Bundle();
    		// The position indexes m_lstZonasShown, not the global zone list, because the dialog
    		// may show only the zones of one municipality.
    		bundleSelection.putInt("SEL_ZONA",m_lstZonasShown.get(position).getIdZona());
    		bundleSelection.putString("RESULTS_FOR_PROVINCIAS",m_strProvincia);
    		// Put in Title of Activity the Zone
    		bundleSelection.putString("TITLE_ACTIONBAR",m_lstZonasShown.get(position).getDescription());
    		
    		intentSearchBares.putExtras(bundleSelection);
    		
    		// Start Results
    		startActivity(intentSearchBares);
    		
    		// The dialog is dismissed before finish so its window closes with the activity; the
    		// field is cleared because the next ShowDialogZonas builds a fresh one.
    		m_listDialogZonas.dismiss();
    		m_listDialogZonas=null;
    		
    		finish();
   		}    		
	};
	
	public AdapterView.OnItemClickListener listenerTipoLocales = new AdapterView.OnItemClickListener() 
    {
		public void onItemClick(AdapterView parent,View v,int position,long id)
   		{
    		// Create intent to show results
    		Intent intentSearchBares=new Intent(ActivitySelectBares.this.getApplicationContext(),ResultsList.class);
    		
    		Bundle bundleSelection=new Bundle();
    		// Type searches send SEL_MULTIPLE and SEL_TIPO_LOCAL with the chosen type's value and
    		// description; unlike the zone listener, no municipality filter applies here.
    		bundleSelection.putBoolean("SEL_MULTIPLE",true);
    		bundleSelection.putBoolean("SEL_TIPO_LOCAL",true);
    		bundleSelection.putLong("TIPOLOCAL_SELECTED_VALUE",GlobalVars.g_lstTipoLocales.get(position).getValueType());
    		// Put in Title of Activity the Type of locals
    		bundleSelection.putString("TITLE_ACTIONBAR",GlobalVars.g_lstTipoLocales.get(position).getDescription());
    		bundleSelection.putString("RESULTS_FOR_PROVINCIAS",m_strProvincia);
    		
    		intentSearchBares.putExtras(bundleSelection);
    		
    		// Start Results
    		startActivity(intentSearchBares);
    		
    		m_listDialogTipoLocales.dismiss();
    		m_listDialogTipoLocales=null;
    		
    		finish();
   		}    		
	};
	
	/**
	 * Callback from DlgGetNombre: a null or blank name (whitespace only) is ignored and leaves
	 * this screen open; otherwise a name search for the province starts and this activity
	 * finishes.
	 */
	private class OnReadyListener implements DlgGetNombre.ReadyListener 
	{
	  	
		public void ready(String localName) 
	  	{
			if ((null != localName) && (localName.trim().length() > 0))
			{
				// Create intent to show results
			    Intent intentSearchBares=new Intent(getApplicationContext(),ResultsList.class);
			    Bundle bundleSelection=new Bundle();
			    bundleSelection.putString("RESULTS_FOR_PROVINCIAS",m_strProvincia);
			    bundleSelection.putString("SEL_NOMBRE",localName);
			    intentSearchBares.putExtras(bundleSelection);
			    // Start Results
			    startActivity(intentSearchBares);
						
				finish();
			}
	  	}
  	}
	
	private Runnable timerCtrlFromNotification = new Runnable() 
	{
	  	public void run() 
	  	{
	  		// Each tick rechecks the shared wait flag. While waiting it does nothing; once the
	  		// wait ends it dismisses the dialog, stops the timer and nulls both, so onDestroy
	  		// finds nothing left to release.
	  		if (!WaitingForDataResults())
      		{
	    		progressDialog.dismiss();
				progressDialog = null;	
	    		// Stop and release Timer
				fromNotificationTimer.stop();
	  	        fromNotificationTimer = null;
      		}
	  	}
	};
}
