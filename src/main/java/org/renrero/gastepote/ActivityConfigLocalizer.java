/*
 * Lets the user choose where searches look: a province, optionally narrowed to one of its
 * municipios, picked from list dialogs, or the device's current position, for its province or for
 * nearby places; the choice goes to ReviewCriteria as a Bundle before the activity closes.
 * Municipios are cached in GlobalVars with the province code they belong to, and are fetched
 * through DataAccess only when the cache holds another province; the reply arrives in
 * onResponseQueryReceived, which opens the municipio dialog. While data is awaited a progress
 * dialog is shown, and a CustomTimer runs a check that closes it once the matching waiting flag
 * clears.
 */
package org.renrero.gastepote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the municipio query reply through ResponseQueryListener, since
 * ObtenerMunicipiosProvinciaSeleccionada passes this instance to DataAccess.
 */
public class ActivityConfigLocalizer extends Activity implements ResponseQueryListener{
	
	//simple selection dialog
	private static class SelectionOptionsAdapter extends ArrayAdapter<String> {
  	      /**
  	       * Built once from the adapter's context and reused for every row that has no recycled
  	       * view.
  	       */
  	      private LayoutInflater inflater;
    	
  	      /**
  	       * Rows are built by getView below, which inflates activity_select_provincias_item and
  	       * fills its txtProvincia view; the layout and id given to super are the ones
  	       * ArrayAdapter itself would use.
  	       */
  	      public SelectionOptionsAdapter(Context context, List<String> optionsList) {
    	         super(context, R.layout.activity_select_common_item, R.id.rowTextView, optionsList);
	             inflater = LayoutInflater.from(context);
	      }

	      @Override
	      public View getView(int position, View convertView, ViewGroup parent) {
	         ViewHolder holder;
	         String option = getItem(position);
    	        
	         // A null convertView means there is no recycled row, so one is inflated and its text
	         // view is kept in a ViewHolder tag, letting later reuses skip findViewById.
	         if (convertView == null) {
	             convertView = inflater.inflate(R.layout.activity_select_provincias_item, null);
	            // Creo el ViewHolder:
	            holder = new ViewHolder();
	            holder.txtSelectItem = (TextView) convertView.findViewById(R.id.txtProvincia);
	            holder.txtSelectItem.setTag(position);
 
	           // Guardo el ViewHolder en el tag de la vista
	            convertView.setTag(holder);
	         } 
	         else {
	            holder = (ViewHolder) convertView.getTag();
	         }
	         // Runs for new and recycled rows alike, so a reused row always shows the text for its
	         // new position.
	         holder.txtSelectItem.setText(option);
    	        
	         return convertView;    	         
	      }
	   }
    
	  /**
	   * Holds the row's text view and is stored as the row's tag.
	   */
	  static class ViewHolder {
	      TextView txtSelectItem;  //Each line on selection list
	   }  
    
    /**
     * Wraps finish() of a given instance so the button handler can post it with runOnUiThread.
     */
    private static class RunnableFinishIntent implements Runnable{
    	ActivityConfigLocalizer intanceCfgLocalizer;
    	
    	RunnableFinishIntent(ActivityConfigLocalizer intanceCfgLocalizer){
    		this.intanceCfgLocalizer = intanceCfgLocalizer;
    	}
    	
		public void run() {
			this.intanceCfgLocalizer.finish();
		}
    }
    
    public ActivityConfigLocalizer(){
    	
    } 
    
    //RadioGroup 
    final int RB_PROVINCIAS = 0;
    /**
     * Used as a child index: onCreate checks the second child of m_radioGroup by default.
     */
    final int RB_LOCALIZER = 1;
    
    //ListView
    final int LST_PROVINCIAS = 0;
    /**
     * Selectors for getListToListView, naming which global list is turned into display strings.
     */
    final int LST_MUNICIPIOS = 1;
    
    //CheckBox
    final int CHK_SUBTIPOS_EVENTOS = 0;
    
    private RadioGroup m_radioGroup = null; //Provincia o ubicación actual
    private RadioGroup m_radioSubgroup = null; //Provincia actual o locales cercanos
    private Button m_btnConfigurar = null;
    private CheckBox m_checkGuardarConfig = null;
    private TextView m_txtInfo = null;
    
    private Dialog m_dlgSelProvincia = null;
    private Dialog m_dlgSelMunicipio = null;
    private Boolean m_bSelectionProvinciaDone = false;
    /**
     * Position in GlobalVars.g_lstProvincias of the chosen province, -1 until one is picked;
     * static, so it carries over into later instances of the activity.
     */
    private static int m_selectionProvincia = -1;
    /**
     * Code, not list position, of the chosen municipio: -1 when none is chosen, 0 for the
     * whole-province entry.
     */
    private static int m_selectionMunicipio = -1;
    private String m_provinciaSelected = "";
    private String m_codeProvinciaSelected = "";
    private String m_municipioSelected = "";
    
    /**
     * Static and set by onCreate to the newest instance; getAppContext hands out this activity,
     * and the dialogs are built on it.
     */
    private static Context m_context;
    private static ActivityConfigLocalizer m_thisInstance = null;
    /**
     * Set from outside through setIntanceReviewCriteria; the choice is only handed on while it is
     * non-null.
     */
    private static ReviewCriteria m_intanceReviewCriteria = null;
    private boolean m_waitingForData = false;
    /**
     * True while a municipio request is outstanding; it blocks a second request and keeps the
     * municipio progress dialog up.
     */
    private boolean m_waitingMunicipios = false;

	private static LocationUtilities m_locationUtilities = null;
	
	//Web Service
	private static DataAccess dataPPote = null;

   //Timers
    private Handler hdlTimerFromNotification = new Handler();
    /**
     * Shared by both polling checks below; whichever check is running stops it and nulls it when
     * its wait ends.
     */
    private CustomTimer fromNotificationTimer = null;
    
    //Dialog
    private ProgressDialog progressDialog = null;
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_context = this;
        m_thisInstance = this;
        m_waitingMunicipios = false;
        // Must come before setContentView, as Android requires window features to be requested
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        try{
            setContentView(R.layout.activity_config_localizer);
            m_radioGroup  = (RadioGroup)findViewById(R.id.radioGroupLocalization);
            m_radioSubgroup = (RadioGroup)findViewById(R.id.radioSubgroupLocalization);	           	
            m_btnConfigurar = (Button)findViewById(R.id.btnDone);
            m_txtInfo = (TextView)findViewById(R.id.txtInfo);
           	                
            // Listeners are added before the default check so the group's listener sees it, which
            // shows the sub-options and hides the summary text.
            if ((m_radioGroup != null) && (m_radioSubgroup != null) && (m_btnConfigurar != null)) { //UI incialitation
            	addListeners();
                ((RadioButton)m_radioGroup.getChildAt(RB_LOCALIZER)).setChecked(true);
                ShowInfo(null, null);
            }
            m_checkGuardarConfig = (CheckBox)findViewById(R.id.CheckBoxSaveConfig);
	           	           	
            // If ReviewCriteria is still waiting for results, a progress dialog blocks the screen
            // until timerCtrlFromNotification sees that wait end.
            if (WaitingForDataResults()){
            	progressDialog = ProgressDialog.show(this, "", "Obteniendo datos...");
            	if (fromNotificationTimer == null){
            		fromNotificationTimer = new CustomTimer(hdlTimerFromNotification, timerCtrlFromNotification,200);
            	}
            	fromNotificationTimer.start();                  	
            }
        }        
        catch (Exception eXc){              
        }    
    }
    
    public static Context getAppContext() {
        return ActivityConfigLocalizer.m_context;
    }
    
    public static void setLocationUtilities(LocationUtilities locUtilities){    	
    	ActivityConfigLocalizer.m_locationUtilities = locUtilities;
    }

    /**
     * Returns display strings for the chosen list, or null when that list is missing or empty. For
     * LST_MUNICIPIOS the second argument is a province code as an int, compared with the province
     * of the cached municipios: province "08" is passed as 8 and matches a cache marked "08",
     * while a cache marked "00" after a failed fetch matches no province, giving null.
     */
    private List<String> getListToListView(int codeDataType, int codeMunicipio){
    	List<String> list = null;
    	if (codeDataType == LST_PROVINCIAS){ //Lista de provincias	 
	    	if ((GlobalVars.g_lstProvincias != null) && (GlobalVars.g_lstProvincias.size() > 0)){
	    		 list = new ArrayList<String>();
	    		 for (int i=0; i < GlobalVars.g_lstProvincias.size(); i++)
	    			 list.add(GlobalVars.g_lstProvincias.get(i).getDescProvincia());    		 
	    	} 
    	}
    	else{
    		if (codeDataType == LST_MUNICIPIOS){    			
    			if (((codeMunicipio != Integer.valueOf(GlobalVars.g_MunicipiosFromProvincia)))){
    				return list;
    			}
    			if ((GlobalVars.g_lstMunicipios != null) && (GlobalVars.g_lstMunicipios.size() > 0)){
		    		 list = new ArrayList<String>();
		    		 for (int i=0; i < GlobalVars.g_lstMunicipios.size(); i++)
		    			 list.add(GlobalVars.g_lstMunicipios.get(i).getDescMunicipio());
    			} 
    		}
    	}	    	
    	
    	return list;
    }    
    
    /**
     * Wires the location-type radio group and the done button; onCreate calls it once, after the
     * views are found.
     */
    private void addListeners(){    	    	
    	m_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() { 
     	    @Override
     	    public void onCheckedChanged(RadioGroup group, int checkedId) {
     	         // Choosing province opens a list dialog of provinces, but only when the global
     	         // province list has entries; picking one continues in listenerSelectionProvincia.
     	         if (checkedId == R.id.rbProvincia){
     	        	 if ((GlobalVars.g_lstProvincias != null) && (GlobalVars.g_lstProvincias.size() > 0)){
	     	        	m_radioSubgroup.setVisibility(View.GONE);
	     	        	m_radioSubgroup.setEnabled(false);
	     	        	m_dlgSelProvincia = new Dialog(ActivityConfigLocalizer.getAppContext());    	    	        	 
	     	        	m_dlgSelProvincia.setTitle("Selecciona Provincia");
	     	        	
	    				LayoutInflater factory = (LayoutInflater)ActivityConfigLocalizer.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	  			final View v = factory.inflate(R.layout.dlg_common_dialog, null, false);
	    	  			m_dlgSelProvincia.setContentView(v);
	    	  			m_dlgSelProvincia.setCancelable(true);        	        			
		
	    	  			ListView listProvincias = (ListView) m_dlgSelProvincia.findViewById(R.id.list_dialog);
	    	  			listProvincias.setOnItemClickListener(listenerSelectionProvincia);
	    	  			listProvincias.setAdapter(new ArrayAdapter<String>(ActivityConfigLocalizer.getAppContext(), R.layout.dlg_common_dialog_list_item, getListToListView(LST_PROVINCIAS,0)));    	        	 
	    	  			m_dlgSelProvincia.show();
     	        	}
     	         }
     	         else{
        	        	// Any other option shows the current-position sub-options and clears the
        	        	// summary.
        	        	m_radioSubgroup.setVisibility(View.VISIBLE);
     	        	 	m_radioSubgroup.setEnabled(true);     	        	 	
     	        	 	ShowInfo(null, null);     	        	 	
     	         }
     	    }
    	});		        
		
    	// Hands the choice to ReviewCriteria and closes, except when current position is chosen
    	// with no location source enabled; then an error dialog is shown and the activity stays
    	// open.
    	m_btnConfigurar.setOnClickListener(new Button.OnClickListener() {
    		@Override
    		public void onClick(View arg0) {
    			boolean bReturnToPreviousActivity = true;
    			boolean bSaveData = false;
    			  				
	  			if (m_checkGuardarConfig != null) //Guardar cambios?
	  				bSaveData = m_checkGuardarConfig.isChecked();  			
    			
    			if (m_radioGroup != null){
    				int idRadioButton = m_radioGroup.getCheckedRadioButtonId();
     	            if (idRadioButton == R.id.rbProvincia){
     	            	// Without a picked province nothing is sent, but the activity still
     	            	// closes.
     	            	if (m_selectionProvincia >= 0){ //Provincia seleccionada en el ListView
     	            		//Actualizo el CodeProvincia seleccionado
     	            		if (m_locationUtilities != null){
         	            		m_locationUtilities.setCurrentCodeProvincia(GlobalVars.g_lstProvincias.get(m_selectionProvincia).getCodeProvincia());        	            		
         	            		m_locationUtilities.setCurrentCodeMunicipio(m_selectionMunicipio);
     	            		}
     	            		
	     	            	Bundle bundleToPass = new Bundle();    	            	
	     	            	// MUNICIPIO_TO_CHANGE carries -1 for no municipio or 0 for the whole
	     	            	// province, as set by the selection listeners.
	     	            	bundleToPass.putInt("LOCATION_ACTION", Constants.POSITIONING_ACTION.SEARCH_SELECTED_PROVINCIA);
	     	            	bundleToPass.putString("PROVINCIA_TO_CHANGE", GlobalVars.g_lstProvincias.get(m_selectionProvincia).getCodeProvincia());
	     	            	bundleToPass.putInt("MUNICIPIO_TO_CHANGE", m_selectionMunicipio);
	     	            	bundleToPass.putBoolean("LOCATION_SAVE_CHANGES", bSaveData);
	     	            	
	     	            	// receiveExternaData is static; the instance check only decides
	     	            	// whether the data is sent at all.
	     	            	if (m_intanceReviewCriteria != null)
	     	            		ReviewCriteria.receiveExternaData(bundleToPass);
     	            	}
     	            }
     	            else if (idRadioButton == R.id.rbUbicacionActual){
     	            	if (CurrentLocation.isLocationInstrumentsEnabled(m_context)){
		     	            RadioGroup groupConfig = (RadioGroup)findViewById(R.id.radioSubgroupLocalization);
		     	            if (groupConfig != null){
			     	            Bundle bundleToPass = new Bundle();
			     	            
			     	            // With neither sub-option checked, the bundle carries no
			     	            // LOCATION_ACTION.
			     	            int idSubRadioButton = groupConfig.getCheckedRadioButtonId();
			     	            if (idSubRadioButton == R.id.rbProvinciaActual)
			     	            	bundleToPass.putInt("LOCATION_ACTION", Constants.POSITIONING_ACTION.SEARCH_LOCATION_PROVINCIA);
			     	            else if (idSubRadioButton == R.id.rbLocalesCercanos)
			     	            	bundleToPass.putInt("LOCATION_ACTION", Constants.POSITIONING_ACTION.SEARCH_LOCATION_PROXIMOS);
			     	            
			     	            if (m_intanceReviewCriteria != null){
			     	            	bundleToPass.putBoolean("LOCATION_SAVE_CHANGES", bSaveData);
			     	            	ReviewCriteria.receiveExternaData(bundleToPass);
			     	            		
			     	            }
		     	            }
     	            	}
     	            	else{
     	            		Message msg = new Message();    	      						
 							Bundle dataToSend = new Bundle();
 				    		dataToSend.putString("DLG_TITLE", "Opción no disponible");
 				    		dataToSend.putString("DLG_MESSAGE", "Ningún instrumento de localización se encuentra activo en este momento");
 				    		msg.setData(dataToSend);
 				    		// handleMessage is called directly, so no message queue is involved;
 				    		// the dialog itself is posted with runOnUiThread.
 				    		dlgHandler.handleMessage(msg); 				    		
     	            		bReturnToPreviousActivity = false; //Don't finish
     	            	}
     	            }
    			}
    			
    			 if (bReturnToPreviousActivity){
    				RunnableFinishIntent runnableFinish = new RunnableFinishIntent(m_thisInstance);
    				// Click handlers already run on the UI thread, so runOnUiThread runs finish at
    				// once.
    				runOnUiThread(runnableFinish);
    			 }
    		}
    	});
    }
    
    /**
     * Starts an asynchronous municipio request for a province code and returns true, or returns
     * false without doing anything while a request is outstanding. The flag takes the value
     * returned by ObtenerMunicipiosSeleccionAsync and is cleared at the end of
     * onResponseQueryReceived; if that call returns false, the next timer check closes the
     * progress dialog straight away.
     */
    private boolean ObtenerMunicipiosProvinciaSeleccionada(String strCodeProvincia){
    	boolean bValRet = false;
    	    		
    	if (dataPPote == null)
    		dataPPote = new DataAccess();
    	
    	if ((dataPPote != null) && (m_waitingMunicipios == false)){
    		dataPPote.InitializeDataAccess(strCodeProvincia);
        	m_waitingMunicipios = dataPPote.ObtenerMunicipiosSeleccionAsync(this, strCodeProvincia);
        	
        	progressDialog = ProgressDialog.show(this, "", "Un momento...");
        	// Any earlier timer is stopped first, so only one check runs on fromNotificationTimer.
        	if (fromNotificationTimer != null){
        		fromNotificationTimer.stop();
        		fromNotificationTimer = null;
        	}
        	fromNotificationTimer = new CustomTimer(hdlTimerFromNotification, timerCtrlFromNotificationMunicipios,150);
        	fromNotificationTimer.start();        	
        	bValRet = true;
    	}    	

    	return bValRet;
    }
    
    /**
     * Handles the municipio reply. It replaces the cached list with a whole-province entry of code
     * 0 followed by one entry per record, records which province the cache belongs to, and opens
     * the municipio dialog; m_waitingMunicipios is cleared last, which lets the polling check
     * close the progress dialog.
     */
    @Override
	public void onResponseQueryReceived(JSONObject response) {
		 m_waitingForData = false;

		 if (response != null){
        	 boolean bSaveData = false;
        	 		
     	  	 if (m_checkGuardarConfig != null)
     	  		bSaveData = m_checkGuardarConfig.isChecked();     	  	
     	  	 try{        		        			        			        		
         	    Integer num_records = response.getInt("num_records");
         	    // With num_records of 0, the old cache and its province code stay as they were and
         	    // no dialog opens.
         	    if (num_records > 0){
         	    	JSONArray jsonArray = (JSONArray)response.get("results");
         	    	if (jsonArray != null){
         	    		if (GlobalVars.g_lstMunicipios != null)
         	    			GlobalVars.g_lstMunicipios = null;
         	    		
         	    		GlobalVars.g_lstMunicipios = new ArrayList<Element_MUNICIPIO>();         	    		        	    		
         	    		// This entry is position 0, so in the municipio dialog position 0 means
         	    		// the whole province; it takes the province code of the current selection.
         	    		Element_MUNICIPIO elemMunicipio = new Element_MUNICIPIO();
         	    		if (elemMunicipio != null){
         	    			elemMunicipio.setCodeMunicipio(0);
         	    			elemMunicipio.setCodeProvincia(GlobalVars.g_lstProvincias.get(m_selectionProvincia).getCodeProvincia());
         	    			elemMunicipio.setDescMunicipio("TODA LA PROVINCIA");
         	    			GlobalVars.g_lstMunicipios.add(elemMunicipio);
         	    		}
         	    		
         	    		// Reads exactly num_records entries; a results array shorter than that
         	    		// makes getJSONObject throw, which ends in the catch below.
         	    		for (Integer i=0;i < num_records; i++){
         	    			Element_MUNICIPIO elemMunicipio2 = new Element_MUNICIPIO();
         	    			if (elemMunicipio2 != null){
	         	    			elemMunicipio2.setCodeMunicipio(jsonArray.getJSONObject(i).getInt("id"));
		         	    		elemMunicipio2.setCodeProvincia(Utils.rtrim(jsonArray.getJSONObject(i).getString("id_provincia")));
		         	    		elemMunicipio2.setDescMunicipio(jsonArray.getJSONObject(i).getString("municipio"));
		         	    		GlobalVars.g_lstMunicipios.add(elemMunicipio2);
         	    			}
         	    		}
         	    		
         	    		if (GlobalVars.g_lstMunicipios.size() > 0){
         	    			// The cache's province is taken from the first record, and the
         	    			// municipio dialog later compares it with the code it is opened for.
         	    			GlobalVars.g_MunicipiosFromProvincia = Utils.rtrim(jsonArray.getJSONObject(0).getString("id_provincia"));
         	    			Message msg = new Message();    	      						
							Bundle dataToSend = new Bundle();
	         	    		dataToSend.putString("PROVINCIA_NAME", GlobalVars.g_lstProvincias.get(m_selectionProvincia).getDescProvincia());
							dataToSend.putString("PROVINCIA_CODE", GlobalVars.g_lstProvincias.get(m_selectionProvincia).getCodeProvincia());
							dataToSend.putInt("MUNICIPIO_CODE", m_selectionMunicipio);
							dataToSend.putBoolean("LOCATION_SAVE_CHANGES", bSaveData);
							msg.setData(dataToSend);
							// Called directly, so ProcessMessage runs on the thread delivering the
							// reply and then posts the dialog to the UI thread.
							uiHandler.handleMessage(msg);
         	    		}
         	    	}
         	    }
     	  	 }
     	  	 catch(Exception e){
     	  		 // A partial list is no province's municipios, and the user is told.
     	  		 GlobalVars.g_MunicipiosFromProvincia = "00";
     	  		 Message msg = new Message();
     	  		 Bundle dataToSend = new Bundle();
     	  		 dataToSend.putString("DLG_TITLE", "Acceso a datos");
     	  		 dataToSend.putString("DLG_MESSAGE", "Problemas obteniendo los municipios de la provincia");
     	  		 msg.setData(dataToSend);
     	  		 dlgHandler.handleMessage(msg);
     	  	 }     	  	 
          }         
		 m_waitingMunicipios = false;
	}
	
	/**
	 * When a province is picked, one with municipios either reuses the cache, if the cache's
	 * province code equals its own after trimming, or starts a fetch whose reply opens the dialog.
	 * A province without municipios is a final choice and goes straight to the summary. The
	 * province dialog is closed in every case.
	 */
	public AdapterView.OnItemClickListener listenerSelectionProvincia = new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> av, View view,int position, long id) {
				m_selectionProvincia = position;
				//Si la provincia seleccionada ya tiene municipios cargados se muestran, sino, se manda 
				//rescatar los municipios al WS
				if (GlobalVars.g_lstProvincias.get(m_selectionProvincia).getProvinciaConMunicipios()){
					// An earlier municipio belongs to another choice: none until one is picked.
					m_selectionMunicipio = -1;
					if ((GlobalVars.g_lstProvincias != null) &&
							(GlobalVars.g_MunicipiosFromProvincia.trim().equals(GlobalVars.g_lstProvincias.get(m_selectionProvincia).getCodeProvincia().trim()))){
						showDialogMunicipios(GlobalVars.g_lstProvincias.get(m_selectionProvincia).getDescProvincia(), GlobalVars.g_lstProvincias.get(m_selectionProvincia).getCodeProvincia());
					}
					else{
						//No se tienen los municipios para mostrar en el dialogo, obtener de WS
						ObtenerMunicipiosProvinciaSeleccionada(GlobalVars.g_lstProvincias.get(m_selectionProvincia).getCodeProvincia());
					}					
				}
				else{
					m_selectionMunicipio = -1;
					m_bSelectionProvinciaDone = true;
					ShowInfo(GlobalVars.g_lstProvincias.get(m_selectionProvincia).getDescProvincia(), null);
				}
				
				m_dlgSelProvincia.dismiss();
				m_dlgSelProvincia = null;
			}
  	};
  	
	/**
	 * Stores the picked municipio's description and code, then shows the province alone for
	 * position 0, the whole-province entry, or the municipio with its province otherwise.
	 */
	public AdapterView.OnItemClickListener listenerSelectionMunicipio = new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> av, View view,int position, long id) {
				m_municipioSelected = GlobalVars.g_lstMunicipios.get(position).getDescMunicipio();
				m_selectionMunicipio = GlobalVars.g_lstMunicipios.get(position).getCodeMunicipio();
				m_bSelectionProvinciaDone = true;
				
				if (position == 0){
					ShowInfo(GlobalVars.g_lstProvincias.get(m_selectionProvincia).getDescProvincia(), null);
				}
				else{
					ShowInfo(GlobalVars.g_lstProvincias.get(m_selectionProvincia).getDescProvincia(), m_municipioSelected);
				}
				
				m_dlgSelMunicipio.dismiss();
				m_dlgSelMunicipio = null;
			}
  	};  	
  	
  	/**
  	 * Opens the municipio dialog for the province name and code in the message; any exception
  	 * while building it is caught there.
  	 */
  	private Handler uiHandler = new Handler(){
		   @Override
		   public void handleMessage(Message msg) {
		      if(msg != null){
		         ProcessMessage(msg);
		      }
		   }

		   private void ProcessMessage(Message msg) {
		      Bundle bundleIn = msg.getData();
		      final String strProvincia = bundleIn.getString("PROVINCIA_NAME");
		      final String strCodeProvincia = bundleIn.getString("PROVINCIA_CODE");

		      //Send action to GUI thread
		      runOnUiThread(new Runnable() {
		         public void run() {
		            try{
		            	showDialogMunicipios(strProvincia, strCodeProvincia);
		            }
		            catch(Exception ex){
		            	ex.getMessage();
		            }
		         }
		      });
		   }
  	};
  	
  	/**
  	 * Builds a cancelable list dialog on this activity from the cached municipios;
  	 * strCodeProvincia must parse as an integer, because it becomes the int that getListToListView
  	 * compares with the cache's province.
  	 */
  	private void showDialogMunicipios(String strProvincia, String strCodeProvincia){
  		m_dlgSelMunicipio = new Dialog(ActivityConfigLocalizer.getAppContext());
		m_dlgSelMunicipio.setTitle("Selecciona Municipio de " + strProvincia);
		
		LayoutInflater factory = (LayoutInflater)ActivityConfigLocalizer.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v = factory.inflate(R.layout.dlg_common_dialog, null, false);
		m_dlgSelMunicipio.setContentView(v);
		m_dlgSelMunicipio.setCancelable(true);        	        			
		
		ListView listMunicipios = (ListView) m_dlgSelMunicipio.findViewById(R.id.list_dialog);
		listMunicipios.setOnItemClickListener(listenerSelectionMunicipio);
		listMunicipios.setAdapter(new ArrayAdapter<String>(ActivityConfigLocalizer.getAppContext(), R.layout.dlg_common_dialog_list_item, getListToListView(LST_MUNICIPIOS,Integer.valueOf(strCodeProvincia)))); 	        				         
		m_dlgSelMunicipio.show();
  	}
  	
	//Texto de resumen selección. Si la provincia es nula, se oculta la Info
  	private void ShowInfo(String _provincia, String _municipio) {
  		String strInfoToTextView;
  		
  		if (_provincia == null){
  			if (m_txtInfo != null){
  				m_txtInfo.setVisibility(View.GONE);
  				m_txtInfo.setEnabled(false);
  			}
  		}
  		else{
  			if (m_txtInfo != null){
  	  			m_txtInfo.setVisibility(View.VISIBLE);
  	  			m_txtInfo.setEnabled(true);
	  			// With province "Lugo" and municipio "Sarria" the text is "Selección: " plus
	  			// SARRIA passed through Utils.rtrim, then "(Lugo)"; only the municipio, or the
	  			// province when it stands alone, is upper-cased.
	  			if (_municipio == null)
	  				strInfoToTextView = "Provincia Seleccionada: " + Utils.rtrim(_provincia.toUpperCase());
	  			else
	  				strInfoToTextView = "Selección: " + Utils.rtrim(_municipio.toUpperCase()) + "(" + _provincia + ")";
	  			m_txtInfo.setText(strInfoToTextView);
  			}
  		}
  	}
  	
  	/**
  	 * Modal error dialog that can be closed only with its OK button.
  	 */
  	public void showDlgError(String strTitle, String strErrorDescr){
  		AlertDialog.Builder dlgError = new AlertDialog.Builder(this);
		dlgError.setTitle(strTitle);
		dlgError.setMessage(strErrorDescr)
		    .setCancelable(false)
		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		                  public void onClick(DialogInterface dialog, int id) {
		                	  dialog.dismiss();
		            	  }
		              });		
		dlgError.create().show();
  	}
  	
  	/**
  	 * Same direct-call pattern as uiHandler, carrying DLG_TITLE and DLG_MESSAGE to showDlgError.
  	 */
  	private Handler dlgHandler = new Handler(){
		   @Override
		   public void handleMessage(Message msg) {
		      if(msg != null){
		         ProcessMessage(msg);
		      }
		   }

		   private void ProcessMessage(Message msg) {
		      Bundle bundleIn = msg.getData();
		      final String strTitle = bundleIn.getString("DLG_TITLE");
		      final String strErrorDescr = bundleIn.getString("DLG_MESSAGE");
			      
		      //Send action to GUI thread
		      runOnUiThread(new Runnable() {
		         public void run() {
		        	 showDlgError(strTitle, strErrorDescr);
		         }
		      });
		   }
  	};
	/**
	 * Stops any running check and closes any progress dialog, which would otherwise outlive the
	 * activity's window.
	 */
	@Override
	protected void onDestroy() {
		if (fromNotificationTimer != null)
			fromNotificationTimer.stop();
		if (progressDialog != null)
			progressDialog.dismiss();
		super.onDestroy();
	}

	public static void setIntanceReviewCriteria(ReviewCriteria instanceReviewCriteria) {
		ActivityConfigLocalizer.m_intanceReviewCriteria = instanceReviewCriteria;		
	}
	
	/**
	 * Reads the static waiting state kept by ReviewCriteria.
	 */
	private boolean WaitingForDataResults(){
		return ReviewCriteria.isWaitingForResults();
	}
	
	private boolean WaitingForMunicipiosResults(){
		return m_waitingMunicipios;
	}
	
	/**
	 * Polled by the timer started in onCreate: once ReviewCriteria stops waiting, it closes the
	 * progress dialog and drops the timer, ending the checks.
	 */
	private Runnable timerCtrlFromNotification = new Runnable() {
		@Override
		  public void run() {
				if (!WaitingForDataResults()){
					progressDialog.dismiss();
					progressDialog = null;
					fromNotificationTimer.stop();
					fromNotificationTimer = null;
				}
			}		   
	};
	
	/**
	 * Same check for the municipio request, ending when onResponseQueryReceived clears
	 * m_waitingMunicipios.
	 */
	private Runnable timerCtrlFromNotificationMunicipios = new Runnable() {
		@Override
		  public void run() {
				if (!WaitingForMunicipiosResults()){
					progressDialog.dismiss();
					progressDialog = null;
					fromNotificationTimer.stop();
					fromNotificationTimer = null;
				}
			}		   
	};	   
}
