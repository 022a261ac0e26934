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
import java.util.Arrays;
import java.util.List;

/**
 * Activity que permite seleccionar para consultar el Pintxo-Pote más conveniente
 * (Todos / Por rutas / Por Días / Por nombre de Local / Galería)
 *
 */
public class ActivitySelectPPote extends Activity {
	private static Context context;
	final int RB_TODOS = 0;
	final int RB_RUTAS = 1;
	final int RB_DIAS = 2;
	final int RB_GALERIA = 3;
	private RadioGroup m_radioGroup = null;
	private Button m_btnSearchPPote = null;
	/**
	 * The order matters. Index + 1 is the day number used for routes and for SEL_DIAS.
	 */
	List<String> listDias = Arrays.asList("Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado", "Domingo");
	private ArrayList<rutaItem> m_itemsRutas = new ArrayList<rutaItem>();
	private Dialog m_dlgRutasPPote = null;
	private Dialog m_dlgDiasRutas = null;
	private Handler hdlTimerFromNotification = new Handler();
	private CustomTimer fromNotificationTimer = null;
	private ProgressDialog progressDialog = null;
	private String m_strProvincia = "";
	private int m_nMunicipio = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static field keeps the last created instance, and getAppContext hands it to
        // DlgGetNombre.
        context = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
			setContentView(R.layout.activity_select_ppote);
			
			Bundle extrasBundle = getIntent().getExtras();
			if (extrasBundle != null) {
				// With no extras, the defaults "" and 0 stay. If the key is absent, getString
				// gives null and getInt gives 0.
				m_strProvincia = extrasBundle.getString("PROVINCIA");
				m_nMunicipio = extrasBundle.getInt("MUNICIPIO");
			}
			
			m_radioGroup = (RadioGroup) findViewById(R.id.radioGroupSelectPintxoPote);
			m_btnSearchPPote = (Button) findViewById(R.id.btnSearchSelection);
			if ((m_radioGroup != null) && (m_btnSearchPPote != null)) {
				((RadioButton)m_radioGroup.getChildAt(0)).setChecked(true);
				addListeners();
			}
			
			// The wait dialog and the polling timer exist only while ReviewCriteria reports
			// pending results.
			if (WaitingForDataResults()) {
				// Mientras esperamos, mostrar diálogo con mensaje de espera
				progressDialog = ProgressDialog.show(this,"", "Obteniendo datos...");
				// Y crear Timer que comprobará fin de descarga y cierre del diálogo
				if (fromNotificationTimer == null) {
					// The timer runs timerCtrlFromNotification with period 200 on the UI handler,
					// until the wait ends.
					fromNotificationTimer = new CustomTimer(hdlTimerFromNotification, timerCtrlFromNotification, 200); 
				} 
				fromNotificationTimer.start();				
			}			
        } catch (Exception exc) {
        	;
        }
    }
    
    
    
    public static Context getAppContext() {
        return context;
    }
    
    /**
     * Listener para gestionar la selección de un día de la semana de cara a mostrar los
     * resultados de los establecimientos que pertenecen a todas las rutas para dicho día
	 */
	public AdapterView.OnItemClickListener listenerSelecDias = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> av, View view, int position, long id) {
			Intent intent = new Intent(getApplicationContext(),ResultsList.class);
			Bundle bundleSelection = new Bundle();
			bundleSelection.putBoolean("SEL_MULTIPLE", true);
			bundleSelection.putBoolean("SEL_PINTXOPOTE", true);
			// The list position is 0-based, but the day sent is 1-based: Lunes (position 0) sends
			// 1 and Domingo (position 6) sends 7. This matches getDiaSemana numbering.
			bundleSelection.putInt("SEL_DIAS", position+1);
			bundleSelection.putString("TITLE_ACTIONBAR", listDias.get(position).trim() + " de Pintxo-Pote");
			bundleSelection.putString("RESULTS_FOR_PROVINCIAS", m_strProvincia);
			intent.putExtras(bundleSelection);
			startActivity(intent);
			// The dialog is dismissed before finish(), and the reference is cleared so a later
			// showDialogDias builds a fresh one.
			m_dlgDiasRutas.dismiss();
			m_dlgDiasRutas = null;
			finish();
		}
	};	
	
    
	/**
	 * Muestra el diálogo que permite seleccionar un día de la semana para mostrar
	 * los establecimientos que tengan eventos (Rutas) asociados con un día en concreto
	 */
	private void showDialogDias() {
		m_dlgDiasRutas = new Dialog(this);
		m_dlgDiasRutas.setTitle("Selecciona Día Pitxo-Pote");
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.dlg_common_dialog, null, false);
		m_dlgDiasRutas.setContentView(v);
		m_dlgDiasRutas.setCancelable(true);
		ListView listRutas = (ListView) m_dlgDiasRutas.findViewById(R.id.list_dialog);
		listRutas.setOnItemClickListener(listenerSelecDias);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.dlg_common_dialog_list_item, getListDiasToListView());
		listRutas.setAdapter(adapter);  
		m_dlgDiasRutas.show();
	}
    
	/**
	 * Muestra el diálogo que permite seleccionar una ruta de las que ha configurado la
	 * organización en GlobalVars.g_lstRutasPPote[] y muestra el resultado de los establecimientos
	 * que pertenecen a dicha Ruta.
	 */
	private void showDialogRutas() {		
		m_dlgRutasPPote = new Dialog(this);
		m_dlgRutasPPote.setTitle("Selección Ruta Pintxo-Pote\n(Por Zona y Dia)");
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.dlg_common_dialog, null, false);
		m_dlgRutasPPote.setContentView(v);
		m_dlgRutasPPote.setCancelable(true);
		ListView listRutas = (ListView) m_dlgRutasPPote.findViewById(R.id.list_dialog);
		listRutas.setOnItemClickListener(listenerRutas);
		RutasAdapter adapter = new RutasAdapter(this, getListRutasToListView());
		listRutas.setAdapter(adapter);
		m_dlgRutasPPote.show();
	}
		
	/**
	 * Listener para gestionar la selección de una ruta de las que ha configurado la
	 * organización en GlobalVars.g_lstRutasPPote[] y muestra el resultado de los establecimientos
	 * que pertenecen a dicha Ruta.
	 */
	public AdapterView.OnItemClickListener listenerRutas = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> av, View view, int position, long id) {
			// Positions index m_itemsRutas, which must be the same list given to the adapter.
			// Section headers are ignored when tapped.
			if (!m_itemsRutas.get(position).isSection()) {
				RutasItem item = (RutasItem) m_itemsRutas.get(position);
				// Entries with code 999 do nothing, and the dialog stays open.
				if (item.codeZona != 999) {
					Intent intent = new Intent(getApplicationContext(),ResultsList.class);
					Bundle bundleSelection = new Bundle();
					bundleSelection.putBoolean("SEL_MULTIPLE", true);
					bundleSelection.putBoolean("SEL_PINTXOPOTE", true);
					bundleSelection.putInt("SEL_RUTA_PPOTE", item.codeZona);
					bundleSelection.putString("TITLE_ACTIONBAR", "Pintxo-Pote " + item.title);
					bundleSelection.putString("RESULTS_FOR_PROVINCIAS", m_strProvincia);
					intent.putExtras(bundleSelection);
					startActivity(intent);
					m_dlgRutasPPote.dismiss();
					m_dlgRutasPPote = null;
					finish();
				}
			}
		}
	};
	
	
	/**
	 * Devuelve la lista de Días de la semana con el formato coherente del castellano
	 * para representarlo en los diálogos en el de selección de días.
	 * 
	 * @return		Lista de días de la semana (traducida al castellano)
	 */
	private List<String> getListDiasToListView() {
		return listDias;
	}
	
	/**
	 * Function used to return the Items to use in the Adapter for List View
	 * @return	: Array list of items displayed in the List View
	 */
	public ArrayList<rutaItem> getListRutasToListView( ) {
		int currentDiaSemana = 0;
		
		if (m_itemsRutas != null)
			m_itemsRutas.clear();
		if ((GlobalVars.g_lstRutasPPote != null) && (GlobalVars.g_lstRutasPPote.size() > 0)) {
			// Here the list is replaced by a new one. When there are no routes, the cleared list
			// is returned instead, and the dialog opens empty.
			m_itemsRutas = new ArrayList<rutaItem>();
			m_itemsRutas.add(new RutasSection("No pertenecen a ninguna Ruta"));
			// This fixed entry sends route code 0 when chosen.
			m_itemsRutas.add(new RutasItem("Grupo Locales Sin Ruta", 0));
			for (int i=0; i<GlobalVars.g_lstRutasPPote.size(); i++) {
				if (currentDiaSemana != GlobalVars.g_lstRutasPPote.get(i).getDiaSemana()) {
					currentDiaSemana = GlobalVars.g_lstRutasPPote.get(i).getDiaSemana();
					// Days are numbered from 1 (Lunes) to 7 (Domingo), so day 3 reads listDias
					// index 2, "Miércoles". A day of 0 or above 7 throws here. A new section
					// header is added each time the day changes, so routes are grouped under one
					// header per day only if g_lstRutasPPote is ordered by day. Starting
					// currentDiaSemana at 0 makes the first route always open a section.
					String strSectionLiteral = "Rutas de los " + listDias.get(currentDiaSemana-1);
					m_itemsRutas.add(new RutasSection(strSectionLiteral));
				}
				m_itemsRutas.add(new RutasItem(GlobalVars.g_lstRutasPPote.get(i).getDescription(), GlobalVars.g_lstRutasPPote.get(i).getIdRuta()));
			}
		}
		
		return m_itemsRutas;
	}
	
	
	private void addListeners() {
		// This only fires when the choice changes. Picking Rutas or Días again while it is already
		// checked does not reopen its dialog.
		m_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)  {
                if (checkedId == R.id.rbTodos) { 
                	;
                } else if (checkedId == R.id.rbRutas) {
                	// Lanzar ventana para seleccionar una de las rutas (y cargar los resultados para las mismas)
                	showDialogRutas(); 
                } else if (checkedId == R.id.rbDias) {
                	// Lanzar ventana para seleccionar un día (y cargar resultados de todas las rutas de dicho día)
                	showDialogDias();
                } else if (checkedId == R.id.rbNombre) {
                	// Lanzar ventana para escribir nombre del local y buscar los resultados con dicho nombre
                    DlgGetNombre dlgNombre = new DlgGetNombre(getAppContext(), "", new OnReadyListener());
                    dlgNombre.show();
                }
            }
        });
		
		m_btnSearchPPote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (m_radioGroup != null) {
					int idRadioButtonChecked = m_radioGroup.getCheckedRadioButtonId();
					if (idRadioButtonChecked == R.id.rbTodos) {
						Intent intent = new Intent(getApplicationContext(),ResultsList.class);
						Bundle bundleSelection = new Bundle();
						bundleSelection.putBoolean("SEL_MULTIPLE", true);
						bundleSelection.putBoolean("SEL_PINTXOPOTE", true);
						bundleSelection.putInt("SEL_RUTA_PPOTE", Constants.RUTAS_PPOTE.ALL_ZONES_PPOTE);
						bundleSelection.putString("TITLE_ACTIONBAR", "Pintxo-Pote");
						bundleSelection.putString("RESULTS_FOR_PROVINCIAS", m_strProvincia);
						intent.putExtras(bundleSelection);
						startActivity(intent);
						finish();		
					}
					else if (idRadioButtonChecked == R.id.rbGaleria) {
						Intent intent = new Intent(getApplicationContext(), ResultsListPintxos.class);
						Bundle bundleSelection = new Bundle();
						bundleSelection.putString("TITLE_ACTIONBAR", "Galería de Pintxos");
						bundleSelection.putString("PINTXOS_PROVINCIA", m_strProvincia);
						bundleSelection.putInt("PINTXOS_MUNICIPIO", m_nMunicipio);
						intent.putExtras(bundleSelection);
						startActivity(intent);
						finish();		
						
					}
				}
			}
		});
	}
	


	
	private class OnReadyListener implements DlgGetNombre.ReadyListener {
		@Override
        public void ready(String localName) {
			// A null or blank name is ignored, and the activity stays open.
			if ((localName != null) && (localName.trim().length()>0)) {
				Intent intent = new Intent(getApplicationContext(),ResultsList.class);
				Bundle bundleSelection = new Bundle();
				bundleSelection.putBoolean("SEL_MULTIPLE", true);
				bundleSelection.putBoolean("SEL_PINTXOPOTE", true);
				bundleSelection.putString("SEL_NOMBRE", localName);
				bundleSelection.putString("RESULTS_FOR_PROVINCIAS", m_strProvincia);
				intent.putExtras(bundleSelection);
				startActivity(intent);
				finish();
			}
        }
	}
	
	private boolean WaitingForDataResults() {
		return ReviewCriteria.isWaitingForResults();
	}

	/** 
	 * Comprueba periódicamente si ha terminado la espera de resultados y, en tal caso,
	 * cierra el diálogo de espera y detiene el timer
	 */
	private Runnable timerCtrlFromNotification = new Runnable() {
		@Override
		public void run() {
			if (!WaitingForDataResults()) {
				// Both the dialog and the timer are released together. After this, the check no
				// longer runs, and both fields are null.
				progressDialog.dismiss();
				progressDialog = null;
				fromNotificationTimer.stop();
				fromNotificationTimer = null;
			}			
		}
	};	
}
