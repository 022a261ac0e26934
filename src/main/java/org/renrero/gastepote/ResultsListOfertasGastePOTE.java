/*
 * Shows the offers of one province as a list with photos. On creation it polls every 200 ms until
 * ReviewCriteria stops waiting for results. Then DisplayData either starts an asynchronous offers
 * query, when the province differs from the one whose offers GlobalVars keeps, or binds the kept
 * offers to the list. onResponseQueryReceived refills the shared GlobalVars list and clears
 * m_waitingForData; a second 200 ms timer sees that flag and calls DisplayData again. Photos come
 * from the local image database or from asynchronous downloads, whose callbacks reach the static
 * adapter on the UI thread.
 */
package org.renrero.gastepote;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity passes itself to DataAccess as the listener for both the offers query and the photo
 * downloads.
 */
public class ResultsListOfertasGastePOTE extends ListActivity implements ResponseQueryListener,
DownloaderImagesListener {

    /**
     * Each instance has its own. onDestroy closes it and clears it.
     */
    public DataAccess  dataPPote			  = null;
	private LayoutInflater inflater					  = null;
	/**
	 * Province code from the OFERTAS_PROVINCIA extra. It is compared with
	 * GlobalVars.g_CodeProvinciaOfertasGastePOTE to decide whether the kept offers can be reused
	 * or a query is needed.
	 */
	private String m_strCurrentProvincia			  = null;
	
	/**
	 * Kept so the timer runnables can hand the same extras to DisplayData later.
	 */
	Bundle m_extrasBundle							  = null;
	/**
	 * True from the start of an offers query until onResponseQueryReceived ends, on every path
	 * including exceptions. timerMethodWaitEvents polls it.
	 */
	private boolean m_waitingForData				  = false;
	private boolean m_waitingForPhoto 				  = false;
	
	public ListView listEventosList 			      = null;
	
	/**
	 * Static so that SetPhotoToListAdapter, reached from a static Runnable, can use it. Each
	 * DisplayData that binds offers replaces it.
	 */
	private static IconListViewAdapter m_adapter = null;
	static ActionBar actionBar;
	
	/**
	 * Separate copy of the global offers. Click positions index into it, and it is not affected
	 * when a later query clears the global list.
	 */
	private ArrayList<Element_OFERTA_GASTEPOTE> m_ofertasList = null;

	private Handler hdlTimer = new Handler();
    private Handler hdlTimerEvents = new Handler();

    /**
     * localTimer waits for ReviewCriteria; timerWaitForEvents waits for this activity's own offers
     * query.
     */
    private CustomTimer localTimer = null;
    private CustomTimer timerWaitForEvents = null;
    
    private Handler hdlTimerFromNotification = new Handler();
    private CustomTimer fromNotificationTimer = null;

    private ProgressDialog progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.resultsqueryofertasgastepote);
        
        m_waitingForData = false;
        
        if (localTimer != null)
        	localTimer.stop();

        if (timerWaitForEvents != null)
        	timerWaitForEvents.stop();

        // Get Application Data Access and display title
        if (dataPPote == null)
        	dataPPote = new DataAccess();
        
        String titleActionBar = "";
        m_extrasBundle = getIntent().getExtras();  
        if (m_extrasBundle != null){
        	titleActionBar = m_extrasBundle.getString("TITLE_ACTIONBAR");
        	m_strCurrentProvincia = m_extrasBundle.getString("OFERTAS_PROVINCIA");
        }
        
        // The province is given to DataAccess before any query is made through it.
        if (dataPPote != null)
        	dataPPote.SetProvinciaForWork(m_strCurrentProvincia);
        
        // Set Actionbar with Title and function to go to previous activity
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        // Home goes back to ReviewCriteria through createIntent, which clears the activities above
        // it.
        actionBar.setHomeAction(new ActionBar.IntentAction(this, createIntent(this), R.drawable.home));
        if (titleActionBar != null)
			  actionBar.setTitle(titleActionBar);
		
        // If ReviewCriteria is still waiting, DisplayData is deferred to timerMethod so it does
        // not read global data that is still being filled.
        if (WaitingForDataResults() == false){
        	DisplayData(m_extrasBundle);
        }
        else {
        	// The events timer dismisses this dialog when it sees the offers query finished, or
        	// DisplayData when the offers are already kept.
        	progressDialog = ProgressDialog.show(ResultsListOfertasGastePOTE.this, "", "Obteniendo datos...");
	        // Created once and reused; timerMethod stops it when the wait ends.
	        if (localTimer == null)
	        	localTimer = new CustomTimer(hdlTimer, timerMethod, 200 /* 1/5 seconds  */);
	        localTimer.start();
        }
        
    }
    
    /**
     * Either starts a query or shows kept offers. For example, with extra "28" and kept code "08"
     * it queries; with both "28" it binds the kept list. After a query, timerMethodWaitEvents
     * calls it again, and by then the codes match.
     */
    private void DisplayData(Bundle _bundle){
    	
    	if (m_strCurrentProvincia.equals(GlobalVars.g_CodeProvinciaOfertasGastePOTE) == false){
    		
    		// Call webservice for obtain events for selected provincia
    		if (dataPPote != null){
    			// The flag is set before the timer starts, so the first tick cannot see false and
    			// stop early.
    			m_waitingForData = true;
    			if (timerWaitForEvents == null)
    				timerWaitForEvents = new CustomTimer(hdlTimerEvents, timerMethodWaitEvents, 200 /* 1/5 seconds  */);
    		
    			timerWaitForEvents.start();
    			
    			actionBar.setProgressBarVisibility(View.VISIBLE);
    			// Invoke async webservice
    			dataPPote.ObtenerOfertasGastePOTEAsync(this, m_strCurrentProvincia);
    		}
    	}
    	else{
    		// Any "Obteniendo datos..." dialog from onCreate is closed once offers are shown
    		// directly.
    		if (progressDialog != null){
    			progressDialog.dismiss();
    			progressDialog = null;
    		}
    		
    		if ( (m_strCurrentProvincia.equals(GlobalVars.g_CodeProvinciaOfertasGastePOTE) == true)&&
    	    		 (GlobalVars.g_lstOfertasGastePOTEProvincia != null )&&
    	    		 (GlobalVars.g_lstOfertasGastePOTEProvincia.size() > 0 ) ){
    			
    			m_ofertasList = GetOfertasSelection(_bundle);
    			
    			// The adapter shares m_ofertasList, so the click handler and the adapter see the
    			// same positions.
    			m_adapter = new IconListViewAdapter(this, R.layout.resultslist, m_ofertasList);
    			setListAdapter(m_adapter);
    			
    			int sizeList = m_ofertasList.size();
    			if (sizeList > 0) {
    				for (int i = 0; i < sizeList; i++) {
    						// Each row has its own try, so a failed lookup for one taberna does
    						// not stop the photos of the rest.
    						try {
    							// Get Vista from slqlite if exists
        						Bitmap imgVista = Utils.ExistVistaInDB(ReviewCriteria.m_dbImgs, m_ofertasList.get(i).getTaberna());
								// A photo cached in the local database is applied at once; only
								// missing photos are downloaded.
								if (imgVista != null){
									// Update adapter
									m_adapter.onFotoTabernaDownloaded(m_ofertasList.get(i).getTaberna(), imgVista);
								}
								else if (dataPPote != null) {
									dataPPote.ObtenerFotoTabernaAsync(this, m_ofertasList.get(i).getTaberna(), getBaseContext());
								}
    						} catch (Exception e) {
    							e.getMessage();
    						}
    				}
    				
    				m_adapter.notifyDataSetChanged();
    		    }
    			
    		}
    		else if (GlobalVars.g_lstOfertasGastePOTEProvincia.size() == 0){
    			// An empty kept list gives a notice. Its OK button, in showDlgError, closes this
    			// activity.
    			Message msg = new Message();
    			Bundle dataToSend = new Bundle();
    			dataToSend.putString("DLG_TITLE", "Acceso a datos");
    			dataToSend.putString("DLG_MESSAGE", "Ninguna Oferta GastePOTE en la Provincia actual");
    			msg.setData(dataToSend);
    			dlgHandler.handleMessage(msg);
    		}
    	}
    }
    
    /**
     * Copies the global offers into a new list, in the same order. It returns null when the global
     * list is null or empty; DisplayData only calls it when the list is non-empty.
     */
    private ArrayList<Element_OFERTA_GASTEPOTE> GetOfertasSelection(Bundle _bundle){
    	ArrayList<Element_OFERTA_GASTEPOTE> listOfertasToReturn = null;
    	
    	if (GlobalVars.g_lstOfertasGastePOTEProvincia != null){
    		
    		int sizeOfertas = GlobalVars.g_lstOfertasGastePOTEProvincia.size();
    		if (sizeOfertas > 0){
    			listOfertasToReturn = new ArrayList<Element_OFERTA_GASTEPOTE>();
    			for (int i = 0; i < sizeOfertas; i++)
    				listOfertasToReturn.add(GlobalVars.g_lstOfertasGastePOTEProvincia.get(i));
    		}
    	}
    	
    	return listOfertasToReturn;
    }
    
    @Override
    protected void onListItemClick(ListView listView, View v, int position, long id) {
    	// The position maps straight into m_ofertasList because the adapter was built on that
    	// list.
    	Element_OFERTA_GASTEPOTE ofertaSelected = m_ofertasList.get(position);
    	if (ofertaSelected != null){
        	
    		// LA RESPUESTA DE LA VISTA O EL CHECK DE SI EXISTE VISTA, REALMENTE SERIA AL PROVINCIA 
    		// DE LA OFERTA, COMO LAS OFERTAS SE CAPTAN A NIVEL PROVINCIAL, ESO DEBE OCURRIR SIEMPRE
    		// AUNQUE LA TABERNA ESTE DENTRO DE OTRA PROVINCIA
    		Intent intent = new Intent(this, VisorWebFromServer.class);
            Bundle extras = new Bundle();
            
            // The offer's description, province, taberna id and folder code go to
            // VisorWebFromServer, which opens for that offer.
            extras.putString("VWEB_TITULO", ofertaSelected.getDescription());
            extras.putString("VWEB_PROVINCIA", ofertaSelected.getCodeProvincia());
            extras.putInt("VWEB_IDTABERNA", ofertaSelected.getTaberna());
            extras.putString("VWEB_CODE_FOLDER", "32");

            intent.putExtras(extras);
            startActivity(intent);
    	}
    	
    }

    @Override
  	public void onDestroy(){
        // Timers are stopped and the dialog dismissed before the data access is released, so none
        // of them act on this activity after it is gone.
        if (localTimer != null)
        	localTimer.stop();
        if (timerWaitForEvents != null)
        	timerWaitForEvents.stop();
        if (progressDialog != null)
        	progressDialog.dismiss();
        // Pending photo work is ended before the data is closed and the reference dropped.
        dataPPote.FinalFotoTabernaAsync();
        // Close data if opened
        dataPPote.CloseData();
        dataPPote = null;
  		super.onDestroy();
  	}
    
	@Override
	public void onResponseDownloadedBitmap(boolean okDownload, int id,
			Bitmap bmpBitmap) {
		// A failed download is ignored and the row keeps the default image. The next getView of
		// that row asks again. A success is posted to the UI thread because it changes list views.
		if (okDownload){
			RunnableSetPhotoAdapter runnableSetPhoto = new RunnableSetPhotoAdapter(id, bmpBitmap, this);
			runOnUiThread(runnableSetPhoto);
		}
			
	}
 
    @Override
    public void onResponseQueryReceived(JSONObject response) {
    	try {
    		
    		// The global list is emptied before parsing, so it only ever holds the last response's
    		// offers, whatever province they belong to.
    		if (GlobalVars.g_lstOfertasGastePOTEProvincia != null){
    			if (GlobalVars.g_lstOfertasGastePOTEProvincia.size() > 0)
    				GlobalVars.g_lstOfertasGastePOTEProvincia.clear();
    		}
    		else
    			GlobalVars.g_lstOfertasGastePOTEProvincia = new ArrayList<Element_OFERTA_GASTEPOTE>();
    		
    		if (response != null){
	    		// Only err_code 0 is treated as success; any other value shows err_description.
	    		int errorCode = response.getInt("err_code");
				if (errorCode == 0){	
					Integer num_records = response.getInt("num_records");
					
					if (num_records.intValue() > 0) {
						boolean bReadData = LoadDataFromquery(response, num_records);
						// The province code is recorded only when parsing succeeded. After a
						// failure the codes differ, and timerMethodWaitEvents skips DisplayData.
						if (bReadData == true)
							GlobalVars.g_CodeProvinciaOfertasGastePOTE = m_strCurrentProvincia;
					}
					else {
						// A result with zero records still records the province. Reopening that
						// province goes straight to DisplayData's kept branch, where the empty
						// list shows the same notice.
						GlobalVars.g_CodeProvinciaOfertasGastePOTE = m_strCurrentProvincia;
						Message msg = new Message();
						Bundle dataToSend = new Bundle();
						dataToSend.putString("DLG_TITLE", "Acceso a datos");
						dataToSend.putString("DLG_MESSAGE", "Ninguna Oferta GastePOTE en la Provincia actual");
						msg.setData(dataToSend);
						dlgHandler.handleMessage(msg);
					}
				}
				else{
					
					String errorMsg = response.getString("err_description");
					// An empty description falls back to a generic communications message.
					if ( (errorMsg == null)||(errorMsg.length() == 0) )
						errorMsg = "Error de comunicaciones";
					
					Message msg = new Message();
	    			Bundle dataToSend = new Bundle();
	    			dataToSend.putString("DLG_TITLE", "Error de comunicaciones");
	    			dataToSend.putString("DLG_MESSAGE", errorMsg);
	    			msg.setData(dataToSend);
	    			dlgHandler.handleMessage(msg);
				}
    		}
    		
    		// Finish ProgressBar for query webService
    		m_waitingForData = false;
    			
    	} catch (JSONException e) {
    		// Finish ProgressBar for query
    		m_waitingForData = false;
        } catch (Exception e) {
        	// Finish ProgressBar for query
    		m_waitingForData = false;
        }
    	
    }
    
    /**
     * Reads numRecords entries, by index, from the "ofertas" array into the global list. Any
     * exception makes it return false, and entries already appended stay. For example, num_records
     * 3 with a two-entry array fails at index 2 and leaves two offers.
     */
    private boolean LoadDataFromquery(JSONObject dataResults, Integer numRecords) {
		boolean bRetVal = false;
		
		if( (dataResults != null) && (numRecords > 0 ) ) {
			try {
				JSONArray jsonArray = (JSONArray) dataResults.get("ofertas");
				
				for (Integer i = 0; i < numRecords; i++) {
					Element_OFERTA_GASTEPOTE oferta = new Element_OFERTA_GASTEPOTE();
					
					oferta.setIdCodeOferta(jsonArray.getJSONObject(i).getInt("id_oferta"));
					
					oferta.setCodeProvincia(jsonArray.getJSONObject(i).getString("id_provincia"));
					oferta.setMunicipio(jsonArray.getJSONObject(i).getInt("id_municipio"));
					oferta.setTaberna(jsonArray.getJSONObject(i).getInt("id_taberna"));
					oferta.setDescription(jsonArray.getJSONObject(i).getString("desc_oferta"));
					
					GlobalVars.g_lstOfertasGastePOTEProvincia.add(oferta);
				}
				
				bRetVal = true;
				
			} catch (Exception e) {
			}
			
		}
		
		return bRetVal;
	}

	/**
	 * Asks DataAccess for one taberna's photo; the result comes back through
	 * onResponseDownloadedBitmap.
	 */
	private void DownloadFotoListView(int id){
		if (dataPPote != null)
			dataPPote.ObtenerFotoTabernaAsync(this, id, getBaseContext());
	}

	/**
	 * Static so RunnableSetPhotoAdapter can call it without an activity reference. It ignores null
	 * bitmaps and ids below 1.
	 */
	public static void SetPhotoToListAdapter(int id, Bitmap bmpBitmap) {
		if ( (bmpBitmap != null) && (id > 0) )
			m_adapter.onFotoTabernaDownloaded(id, bmpBitmap);
	}

	/**
	 * Binds offers to rows. Each row's photo, name and address come from the Taberna that
	 * ReviewCriteria returns for the offer's taberna id.
	 */
	public class IconListViewAdapter extends ArrayAdapter<Element_OFERTA_GASTEPOTE> {
        	 
        private ArrayList<Element_OFERTA_GASTEPOTE> items;
         
        public IconListViewAdapter(Context context, int textViewResourceId, ArrayList<Element_OFERTA_GASTEPOTE> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }
 
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
                View viewList = convertView;
                // Set layout depending on resolution screen
                if (viewList == null) {
	                // Rows are inflated only when there is no recycled view. The layout is chosen
	                // once per new view.
	                LayoutInflater viewInflate = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	                // High density, or a screen taller than 880, uses the high layout; medium
	                // density uses the medium layout; anything else uses the default layout.
	                if (ReviewCriteria.DensityScreen == Constants.SCREENDENSITY.HIGH || ReviewCriteria.SizeHeightScreen > 880)
	                	viewList = viewInflate.inflate(R.layout.resultslist_ofertas_gpote_high, null);
	                else if (ReviewCriteria.DensityScreen == Constants.SCREENDENSITY.MEDIUM)
	                	viewList = viewInflate.inflate(R.layout.resultslist_ofertas_gpote_medium, null);
	                else
	                	viewList = viewInflate.inflate(R.layout.resultslist_ofertas_gpote, null);
                }
                
                Element_OFERTA_GASTEPOTE oferta = items.get(position);
                if (oferta != null) {
                	
                	// A null Taberna leaves the name unset, blanks the address and keeps the
                	// default image.
                	Taberna tabernaOferta = ReviewCriteria.GetTabernaFromId(oferta.getTaberna());

                	// ************* OBTAIN OBJECTS FROM LAYOUT
                	TextView textOferta = (TextView) viewList.findViewById(R.id.oferta_gpote_text);
                	TextView textNameTaberna = (TextView) viewList.findViewById(R.id.name_local_text);
                	TextView textAddressTaberna = (TextView) viewList.findViewById(R.id.address_local_text);
                	ImageView image = (ImageView) viewList.findViewById(R.id.icon);

                	// ************** SET RESULTS IN VIEW
                	if ( (tabernaOferta != null) && (tabernaOferta.getBitmap() != null) )
                		image.setImageBitmap(tabernaOferta.getBitmap());
                	else {
                		image.setImageResource(R.drawable.vistadefault);
                		// Each bind of a row without a bitmap starts another download request
                		// until the callback stores one on the Taberna; a taberna not found
                		// could never store it, so none is asked for.
                		if (tabernaOferta != null)
                			DownloadFotoListView(	oferta.getTaberna());
                	}
                	
                	if ( (textNameTaberna != null) && (tabernaOferta != null))
                		textNameTaberna.setText(tabernaOferta.getName());
                	
                	if (textOferta != null)
                    	textOferta.setText(oferta.getDescription());
                	
                	if (textAddressTaberna != null){
                		if (tabernaOferta != null)
                			textAddressTaberna.setText(tabernaOferta.getDirection());
                		else
                			textAddressTaberna.setText(" ");
                	}
                		
                	
                	// Even rows get 0x70661657 and odd rows get 0x70572B4E. For example, position
                	// 0 is the first color and position 3 is the second; both have alpha 0x70.
                	if((position%2)==0) viewList.setBackgroundColor(0x70661657);
	                else viewList.setBackgroundColor(0x70572B4E);
                }
                return viewList;
        }
        
        /**
         * Stores the bitmap on the Taberna, not on the offer. It stops at the first matching
         * offer, because every offer with that id reads the same Taberna. The list is refreshed
         * even when no offer matched.
         */
        public void onFotoTabernaDownloaded(final int id, final Bitmap bmpTaberna) {
	    	int sizeList = items.size();
	    	for (int i = 0; i < sizeList; i++) {
	            Element_OFERTA_GASTEPOTE oferta = items.get(i);    		
	            if(oferta.getTaberna() == id){
	            	Taberna taberna = ReviewCriteria.GetTabernaFromId(id);
	            	if (taberna != null)
	            		taberna.setBitmap(bmpTaberna);
	            	break;
	            }
	        }
	        notifyDataSetChanged();
		}
        
        /**
         * Returns the offer at a position of the adapter's own list.
         */
        public Element_OFERTA_GASTEPOTE GetItemFromPosition(int _position){
	    	return items.get(_position);
	    }
    }
    
    /**
     * Static nested class, so it holds no implicit activity reference. run goes through the static
     * SetPhotoToListAdapter.
     */
    private static class RunnableSetPhotoAdapter implements Runnable {

    	private final int id;
    	private final Bitmap bmpBitmap;
    	ResultsListOfertasGastePOTE resultList;
    	
        RunnableSetPhotoAdapter (int id, Bitmap bmpBitmap, ResultsListOfertasGastePOTE resultFotos) {
            this.id = id;
            this.bmpBitmap = bmpBitmap;
            resultList = resultFotos;
        }

        public void run() {
        	SetPhotoToListAdapter(id, bmpBitmap);
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing ReviewCriteria to the front and removes the
     * activities above it.
     */
    public static Intent createIntent(Context context) {
		   Intent i = new Intent(context, ReviewCriteria.class);
		   i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		   return i;
	}

    // ******************************** SETTINGS *************************************
  	@Override
	public boolean onCreateOptionsMenu(Menu settings){
	    // The settings menu is inflated on top of whatever the superclass adds.
	    super.onCreateOptionsMenu(settings);
	    getMenuInflater().inflate(R.menu.settings, settings);
	    return true;
	}
 
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Disables the items at positions 1 to 3 of the menu; position 0 is left as it is.
		menu.getItem(1).setEnabled(false);
		menu.getItem(2).setEnabled(false);
		menu.getItem(3).setEnabled(false);
		return true;
	}
	    
  	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	     // Help opens with the LISTRESULTS_VIEW key so it can show this screen's topic. Any other
	     // item does nothing but is still reported as handled.
	     switch (item.getItemId()) {
		     case R.id.settingsHelp:
		    	 Intent intent = new Intent(this, wndHelp.class);
	             Bundle bundle = new Bundle();
	             bundle.putString("HELP_INTENT", "LISTRESULTS_VIEW");
	             intent.putExtras(bundle);
	  		     startActivity(intent);
	    	     break;
		     case R.id.settingsAbout:
		    	 startActivity(new Intent(this, wndAbout.class));
			     break;
	     }
	     return true;
	}
	//*********************************************************************************
	
	private boolean WaitingForDataResults(){
		// The wait state belongs to ReviewCriteria, so this screen can only poll it.
		return ReviewCriteria.isWaitingForResults();
	}
	
	/**
	 * localTimer's tick. It runs on hdlTimer and checks every 200 ms whether ReviewCriteria has
	 * finished.
	 */
	private Runnable timerMethod = new Runnable() {
        
		public void run() {
        	
        	if (WaitingForDataResults() == false){
        		// The timer is stopped before DisplayData so a later tick cannot run DisplayData a
        		// second time.
        		localTimer.stop();
        		
        		DisplayData(m_extrasBundle);
        	}
        }
    };
    
    /**
     * timerWaitForEvents' tick. It checks every 200 ms whether onResponseQueryReceived has cleared
     * m_waitingForData.
     */
    private Runnable timerMethodWaitEvents = new Runnable() {
    	
		public void run() {
			
			if (m_waitingForData == false){
    			
				if (progressDialog != null){
					progressDialog.dismiss();
					progressDialog = null;
				}
				
				// Timer finished
    			timerWaitForEvents.stop();
    			
    			// Refresh data events from DataPPote, when the query stored offers of this province:
    			// a failed query is not sent again, and an empty one has shown its notice already.
    			if (m_strCurrentProvincia.equals(GlobalVars.g_CodeProvinciaOfertasGastePOTE) && GlobalVars.g_lstOfertasGastePOTEProvincia.size() > 0)
    				DisplayData(m_extrasBundle);
        		
    			// The action bar progress shown when the query started is hidden on every outcome.
    			actionBar.setProgressBarVisibility(View.GONE);
    		}
		}
    };
    
    /**
     * handleMessage is called directly rather than through sendMessage, so it runs on the caller's
     * thread, possibly the query callback's. ProcessMessage moves the dialog to the UI thread.
     */
    private Handler dlgHandler = new Handler() {
	    public void handleMessage(Message msg) {
	    	if (msg != null)
				ProcessMessage(msg);
	    }

	    private void ProcessMessage(final Message msg) {
	        
		     Bundle bundleIn = msg.getData();
		     final String strTitle = bundleIn.getString("DLG_TITLE");
		     final String strErrorDescr = bundleIn.getString("DLG_MESSAGE");
		     
		     // Show the dialog on the UI thread
		     runOnUiThread(new Runnable() {
		            public void run() {
		            	
		            	showDlgError( strTitle, strErrorDescr);
		            }
		        });
	    }
	    
	};
    
	/**
	 * Non-cancelable dialog whose OK button also finishes the activity. Every notice or error
	 * shown here therefore ends this screen.
	 */
	public void showDlgError(String strTitle, String strErrorDescr) {
		
		AlertDialog.Builder dlgError = new AlertDialog.Builder(this);
		dlgError.setTitle(strTitle);
		dlgError.setMessage(strErrorDescr)
		       .setCancelable(false)
		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.dismiss();
		                finish();
		           }
		       });
		dlgError.create().show();
	}
			
}
