/*
 * Shows one local (bar, restaurant or hotel): a header photo, its name and address, a list of the
 * content sections it offers and a gallery of pintxo images, all filled in as background downloads
 * finish. onCreate finds the local in one of two ways: from a position in ReviewCriteria.m_locals,
 * or by id through an asynchronous DataAccess query that ends in onResponseQueryReceived and then
 * dlgHandler. DownloadAllDataTaberna requests the cover photo, builds the option rows and their
 * storage slots with LoadDataInOptions, and starts DownloaderPubliInformation. That thread starts
 * one ObtenerPubli thread per content group, and each one fills a slot of the static
 * m_dataPublicitary and reports to downloaderHandler. When every first-batch group and the cover
 * photo are done, the photo group is fetched as a second batch. The local, its province and the
 * slots are static, so other screens read them through GetPublicitaryData and the static intent
 * builders.
 */
package org.renrero.gastepote;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the image and query listener callbacks that DataAccess answers, and ICallBackActions
 * so that a tap on the favourites action bar button comes back to ExecuteAction.
 */
public class PubliGeneral extends ListActivity implements DownloaderImagesListener, ResponseQueryListener, ICallBackActions {
	/**
	 * Rows of the option list in the order LoadDataInOptions appends them; onListItemClick finds
	 * the chosen row by its description text, not by its code.
	 */
	public ArrayList<OptionPublicitary> m_options = new ArrayList<OptionPublicitary>();
	private int	m_activityOrigin;

	/**
	 * Index into ReviewCriteria.m_locals taken from the TABERNA_POS_ORIGINAL extra.
	 */
	private int	m_positionSelected;
	/**
	 * True while the local must still be fetched by id; until the answer arrives, onCreate holds
	 * back DownloadAllDataTaberna and AddTabernaActions, and dlgHandler runs them later.
	 */
	private Boolean m_bBajarDatosTaberna = false;
	/**
	 * Set while a DataAccess query is outstanding so ObtenerDatosTaberna does not issue a second
	 * one; the finally block of onResponseQueryReceived always clears it.
	 */
	private Boolean	m_waitingForData = false;

	/**
	 * Action code put into the favourites intent as RESPONSE_TO_ACTIVITY_CODE and matched again in
	 * ExecuteAction.
	 */
	public static final int SUB_OR_ADD_MIS_FAVORITOS = 11;

	private Gallery	mGallery = null;

	/**
	 * Drives localTimer, which runs timerMethod on this activity's thread.
	 */
	private Handler hdlTimer = new Handler();
	private Handler hdlDescargaFotos = new Handler();
    /**
     * The one "Obteniendo datos..." dialog shared by the id query, the cover photo request and the
     * watchdog; null means none is on screen, and every dismiss also sets it back to null.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Both flags start true and are cleared while work is pending: ObtenerFotoCabecera clears the
     * image flag, and DownloaderPubliInformation.run clears the data flag. The photo batch starts
     * only when both are true again.
     */
    private boolean		bImageTabernaDownloaded = true;
    private boolean		bDataTabernaDownloaded = true;
    private Handler hdlServerTimer = new Handler();
    /**
     * Watchdog created in onCreate that fires timerCtrlWaitDataServer after 28000 ms.
     */
    private CustomTimer serverTimer = null;

	private Context m_context 	  = null;

	/**
	 * Static so that the static intent builders, ChangeFavoritsIconAction and other screens can
	 * read the current local without a reference to this activity.
	 */
	public static Taberna 		m_currentTaberna     = null;
	public static String  		m_currentProvicincia = null;
    /**
     * Shared DataAccess, created on first use and closed and cleared in onDestroy.
     */
    public static DataAccess	dataPPote			 = null;


	private static IconListViewAdapter m_adapter;
	static ActionBar actionBar;

	/**
	 * The favourites button, kept at index 2 of the action bar; ChangeFavoritsIconAction replaces
	 * it there.
	 */
	private static ActionBar.Action m_actionBtnFavoritos = null;

	/**
	 * One slot per content group, indexed by the Constants.PUBLICIDAD group indices. A null slot
	 * means the local does not offer that group, and DownloaderPubliInformation then reports the
	 * group as finished without downloading anything.
	 */
	private static PublicitaryData[]	m_dataPublicitary = new PublicitaryData[11];

	/**
	 * 200 ms one-shot timer started by receivedAction; it stops itself in timerMethod.
	 */
	private static org.renrero.gastepote.CustomTimer localTimer 		 = null;

	/**
	 * Set once the FOTOS group reports completion and reset in onCreate; isWaitingForFotos exposes
	 * the opposite value to other screens.
	 */
	public static Boolean m_dataFotosDownloaded = false;

	public static boolean isWaitingForFotos(){
		return !m_dataFotosDownloaded;
	}

	/**
	 * Stops localTimer first so each receivedAction call gives exactly one run, then shows a toast
	 * and redraws the option list.
	 */
	private Runnable timerMethod = new Runnable() {
	    @Override
	    public void run() {
			localTimer.stop();
			Toast.makeText(getBaseContext(), "Option m_code selected", Toast.LENGTH_SHORT).show();
		    m_adapter.notifyDataSetChanged();
	    }
	};
	
	/**
	 * Fires once, 28 s after onCreate. If the progress dialog is still open, the downloads have
	 * not all come back, so it closes the dialog and tells the user that data is missing. If the
	 * dialog was already dismissed, it only stops the timer.
	 */
	private Runnable timerCtrlWaitDataServer = new Runnable() {
	    public void run() {
			serverTimer.stop();
			serverTimer = null;
			if(progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
				AlertDialog alertDialog;
				alertDialog = new AlertDialog.Builder(PubliGeneral.this).create();
				alertDialog.setTitle("Faltan datos...");
				alertDialog.setMessage("No se han podido obtener todos los datos del local seleccionado");
				alertDialog.setButton("OK", 
					new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) { 
							return;
					} }); 
				alertDialog.show();
			}
	    }
	};

    /**
     * Worker threads call handleMessage directly instead of posting to the queue, so this code
     * runs on the caller's thread; every view change is sent through runOnUiThread.
     */
    private final Handler downloaderHandler = new Handler() {

        // The download threads call this directly, so one message is processed at a time.
        @Override
        public synchronized void handleMessage(Message msg) {
            if (msg != null)
                ProcessMessage(msg);

        }
       
        // Reads the group index and event name. For each group, EVENT_ALL_GROUP_DATA_RECEIVED sets
        // that group's completion flag. Per-image events only refresh the gallery, and per-HTML
        // events are passed over. After every message it checks whether the whole first batch is
        // done.
        private void ProcessMessage(Message msg){
            Bundle bundleIn = msg.getData();
            int idxDataType = bundleIn.getInt(Constants.PUBLICIDAD.DATA_TYPE_INDEX);

            String strEvent = bundleIn.getString(Constants.PUBLICIDAD.DATA_TYPE_EVENT);

            // Each pintxo image that arrives refreshes the gallery adapter so images appear one at
            // a time; group completion sets dataGeneral and invalidates the gallery.
            if (idxDataType == Constants.PUBLICIDAD.PINTXOS)
           {
        	   if (strEvent.equals(Constants.PUBLICIDAD.EVENT_IMAGE_RECEIVED))
	            {
	               	runOnUiThread(datachangedGallery);
	            }else{
	            	if (strEvent.equals(Constants.PUBLICIDAD.EVENT_ALL_GROUP_DATA_RECEIVED))
	            	{
	            		dataGeneral = true;
	            		runOnUiThread(invalidateGallery);
	            	}
	            }
	        }else if (idxDataType == Constants.PUBLICIDAD.DATOS_PROPIOS){
	        	// Only the flag is set; ShowConocenos reads the DATOS_PROPIOS slot later, when the
	        	// user taps that row.
	        	if (strEvent.equals(Constants.PUBLICIDAD.EVENT_ALL_GROUP_DATA_RECEIVED))
	        	{
	        		dataDatos = true;
	        	}
	        }else if (idxDataType == Constants.PUBLICIDAD.MENUS){
	        	if (strEvent.equals(Constants.PUBLICIDAD.EVENT_ALL_GROUP_DATA_RECEIVED))
	        	{
	        		dataMenu = true;
	        	}
	        }else if (idxDataType == Constants.PUBLICIDAD.FOTOS){
	      	    // Per-file HTML events from ObtainHtmlFiles are ignored; only group completion
	      	    // counts. The same pattern repeats for the groups below.
	      	    if (!strEvent.equals(Constants.PUBLICIDAD.EVENT_HTML_DATA_RECEIVED))
	      	    {
	        	   if (strEvent.equals(Constants.PUBLICIDAD.EVENT_ALL_GROUP_DATA_RECEIVED))
	        	   {
	               		dataFotos = true;
	        	   }
	      	    }
	        }else if (idxDataType == Constants.PUBLICIDAD.NOVEDADES){
	      	    if (!strEvent.equals(Constants.PUBLICIDAD.EVENT_HTML_DATA_RECEIVED))
	      	    {
	        	   if (strEvent.equals(Constants.PUBLICIDAD.EVENT_ALL_GROUP_DATA_RECEIVED))
	        	   {
	               		dataNovedades = true;
	        	   }
	      	    }
	        }else if (idxDataType == Constants.PUBLICIDAD.RESTAURANTES){
	      	    if (!strEvent.equals(Constants.PUBLICIDAD.EVENT_HTML_DATA_RECEIVED))
	      	    {
	        	   if (strEvent.equals(Constants.PUBLICIDAD.EVENT_ALL_GROUP_DATA_RECEIVED))
	        	   {
	               		dataRestaurantes = true;
	        	   }
	      	    }
	        }else if (idxDataType == Constants.PUBLICIDAD.MENUDELDIA){
	      	    if (!strEvent.equals(Constants.PUBLICIDAD.EVENT_HTML_DATA_RECEIVED))
	      	    {
	        	   if (strEvent.equals(Constants.PUBLICIDAD.EVENT_ALL_GROUP_DATA_RECEIVED))
	        	   {
	               		dataMenuDelDia = true;
	        	   }
	      	    }
	        }else if (idxDataType == Constants.PUBLICIDAD.EVENTOS){
	      	    if (!strEvent.equals(Constants.PUBLICIDAD.EVENT_HTML_DATA_RECEIVED))
	      	    {
	        	   if (strEvent.equals(Constants.PUBLICIDAD.EVENT_ALL_GROUP_DATA_RECEIVED))
	        	   {
	               		dataEventos = true;
	        	   }
	      	    }
	        }
            
            // The gate needs all seven first-batch groups: each one either downloaded or reported
            // at once as not offered. FOTOS and the hotel slots are not part of it. If the cover
            // photo is also in, the dialog closes and the photo batch starts; otherwise
            // onResponseDownloadedBitmap starts it when the photo arrives.
            if (dataDatos && dataGeneral && dataMenu && dataNovedades	&& dataEventos && dataMenuDelDia && dataRestaurantes) {
            	bDataTabernaDownloaded = true;
        		if (bImageTabernaDownloaded && bDataTabernaDownloaded)
        		{
	        	     if(progressDialog != null)
	        	      {
	        	       progressDialog.dismiss();
	        	       progressDialog = null;
	        	      }
	        	     // Starts the second batch (type 1), which fetches only FOTOS.
	        	     DownloaderPubliInformation threadDownloader = new DownloaderPubliInformation(1);
	      	         threadDownloader.start();
        			// The FOTOS completion message runs this check again. Clearing dataGeneral
        			// keeps the gate shut on that pass, so the photo batch is not started twice.
        			dataGeneral = false;
		        }
       		    // Hides the action bar spinner that onCreate turned on.
       		    runOnUiThread(stopProgressBar);
            }
            if(dataFotos)
            {
          		m_dataFotosDownloaded = true;
            }           
       }

       // One completion flag per group, owned by this handler. Once set, they stay set for the
       // life of the activity, except dataGeneral, which the gate clears.
       private boolean dataGeneral    = false;
       private boolean dataDatos      = false;
       private boolean dataFotos      = false;
       private boolean dataMenu 	  = false;
       private boolean dataNovedades  = false;
       private boolean dataRestaurantes  = false;
       private boolean dataMenuDelDia = false;
       private boolean dataEventos 	  = false;
       
       // These runnables touch views, so they are only run through runOnUiThread from the handler
       // above.
       Runnable invalidateGallery = new Runnable() {
           public void run() {
        	   mGallery.invalidate();
            }
        };
        Runnable stopProgressBar = new Runnable() {
            public void run() {
            	actionBar.setProgressBarVisibility(View.GONE);
            }
        };
        
        // Makes the gallery call ImageAdapter.getView again, which picks up the bitmaps stored in
        // the PINTXOS slot so far.
        Runnable datachangedGallery = new Runnable() {
            public void run() {
            	BaseAdapter adapter = (BaseAdapter)mGallery.getAdapter();
    	        adapter.notifyDataSetChanged();
     	    }
        };
    };

    /**
     * Message kinds read by dlgHandler; ERROR_MESSAGE and INFO_MESSAGE both end in the same
     * dialog.
     */
    public final int	ERROR_MESSAGE = 1;
    public final int 	DATA_RECEIVED_MESSAGE = 2;
    public final int 	INFO_MESSAGE = 3;
    
    /**
     * Also called directly through handleMessage, from any thread. It copies the bundle values
     * into final locals and does all of its work in one runnable on the UI thread.
     */
    private final Handler dlgHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg != null)
                ProcessMessage(msg);

        }
       
        private void ProcessMessage(Message msg){
               Bundle bundleIn = msg.getData();
               final int typeMessage = bundleIn.getInt("TYPE_MESSAGE");
               final String strTitle = bundleIn.getString("DLG_TITLE");
               final String strErrorDescr = bundleIn.getString("DLG_MESSAGE");
               PubliGeneral.this.runOnUiThread(new Runnable() {
                    public void run() {
				        	// The local fetched by id is now in m_currentTaberna, so this runs the
				        	// two steps that onCreate held back.
				        	if(typeMessage == DATA_RECEIVED_MESSAGE )
				        	{
				        		AddTabernaActions();
				        		DownloadAllDataTaberna();
				        	}
				        	else if (typeMessage == ERROR_MESSAGE)
				        		showDlgError(strTitle, strErrorDescr);
				        	else if (typeMessage == INFO_MESSAGE )
				        		showDlgError(strTitle, strErrorDescr);
                    }
               });
       }
   };

   /**
    * Builds a non-cancelable dialog on m_context (this activity) whose only button closes it.
    */
   public void showDlgError(String strTitle, String strErrorDescr)
   {
	   AlertDialog.Builder dlgError = new AlertDialog.Builder(m_context);

	   dlgError.setTitle(strTitle);
	    
	   dlgError.setMessage(strErrorDescr).setCancelable(false).setPositiveButton("OK",
    	new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int id) {
    			dialog.dismiss();
    		}
       });
	   dlgError.create().show();
   }
	
    /**
     * Resolves the local from the launch extras, builds the gallery, starts the watchdog and the
     * downloads, sizes the views after the first layout and fills the action bar. The local may be
     * fetched by id, in which case the rest arrives through dlgHandler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Resets the per-launch flags, including the static photo flag that a previous instance
        // may have left set.
        m_bBajarDatosTaberna = false;
		m_waitingForData 	 = false;
        m_context = this;
        m_dataFotosDownloaded = false;
        requestWindowFeature(Window.FEATURE_NO_TITLE);        

        setContentView(R.layout.publi_ppal);
    	// There are three entry paths: no extras means finish; a non-zero ACCESS_DIRECT_TO_ID
    	// means the local is found by id; otherwise it is found by position in
    	// ReviewCriteria.m_locals.
    	Bundle extras = getIntent().getExtras();
    	if (extras != null) {
    		try{
    		m_currentTaberna = null;
			// Bundle.getInt returns 0 when the key is absent, so 0 means this launch is not a
			// direct access by id.
			int idTaberna = extras.getInt("ACCESS_DIRECT_TO_ID");
			if(idTaberna != 0)
			 {
				// FROM_PUSH_MESSAGE defaults to true, so a launch by id without that extra also
				// fetches the local from the server. False looks the local up in the data
				// ReviewCriteria already holds.
				m_bBajarDatosTaberna = extras.getBoolean("FROM_PUSH_MESSAGE", true);
				if(m_bBajarDatosTaberna != null && m_bBajarDatosTaberna)
				{
					// If no query could be issued, the fetch flag is cleared; m_currentTaberna is
					// still null, so the check below finishes the activity.
					if(!ObtenerDatosTaberna(idTaberna))
						m_bBajarDatosTaberna = false;
				}
				else
					m_currentTaberna = ReviewCriteria.GetTabernaFromId(idTaberna);

			 }else{		
	    		 // Defaults to 0 when the key is absent; a negative position leaves
	    		 // m_currentTaberna null, which finishes the activity. A position past the list's
	    		 // end throws, and the catch below finishes it.
	    		 m_positionSelected = extras.getInt("TABERNA_POS_ORIGINAL");
	    		 if(m_positionSelected >= 0)
	    			 m_currentTaberna   = ReviewCriteria.m_locals.get(m_positionSelected);
			 }

    		// finish() only schedules the close, so the rest of onCreate still runs; the later
    		// steps check m_currentTaberna for null before using it.
    		if(m_currentTaberna != null){
        		m_currentProvicincia = m_currentTaberna.getProvincia();
    		}
    		else
    			if(m_bBajarDatosTaberna == false)
    				finish();

    		}catch(Exception e)
    		{
    			finish();
    		}
    	}
    	else
    	{
    		finish();
    	}

    	// A new timer for each instance, kept in a static field so that the static receivedAction
    	// can start it.
    	localTimer = new org.renrero.gastepote.CustomTimer(hdlTimer, timerMethod, 200);
    	
    	mGallery = (Gallery) findViewById(R.id.galleryPintxos);
    	if(mGallery != null)
    	{
    		mGallery.setAdapter(new ImageAdapter(this));
	    	// The adapter always reports 9 items, so this selects position 4, the middle cell.
	    	mGallery.setSelection(mGallery.getAdapter().getCount()/2);

    		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			public void onItemClick(AdapterView parent, View v, int position, long id) {
    				MostrarImageFromGallery(position);
    			}
    		});
		}

        // Started on both paths; onDestroy stops it so it cannot fire after the activity is gone.
        serverTimer = new CustomTimer(hdlServerTimer, timerCtrlWaitDataServer, 28000);
    	serverTimer.start();

    	// On the fetch-by-id path the downloads wait for dlgHandler's DATA_RECEIVED_MESSAGE,
    	// because m_currentTaberna is still null here.
    	if(!m_bBajarDatosTaberna)
    		DownloadAllDataTaberna();

    	// Runs once, after the first layout, when the real layout size is known. It then removes
    	// itself, so later layouts do not resize the views again.
    	final RelativeLayout relative_layout = (RelativeLayout) findViewById( R.id.layoutPubliGeneralPpal );
    	ViewTreeObserver observer = relative_layout.getViewTreeObserver();
        observer.addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
               int heightLayout = relative_layout.getHeight();
               int widthLayout = relative_layout.getWidth();
               redrawControls( heightLayout, widthLayout );
               ViewTreeObserver obs = relative_layout.getViewTreeObserver();
               obs.removeGlobalOnLayoutListener( this );
           }
       });

    	// Home goes back to ReviewCriteria and the walking map goes at index 0; the rate and
    	// favourites actions take indexes 1 and 2 once the local is known.
    	actionBar = (ActionBar) findViewById(R.id.actionbar);
	    actionBar.setHomeAction(new ActionBar.IntentAction(this, createIntent(this), R.drawable.home));
	    actionBar.setTitle(Utils.getGenericTitleActionBar(ReviewCriteria.getCurrentProvincia(), 0));
	    // Add Action
		ActionBar.Action action = new ActionBar.IntentAction(this, createMapIntent(this, true), R.drawable.andando);
		actionBar.addAction(action, 0);
		if(m_currentTaberna != null && !m_bBajarDatosTaberna)	// A local being fetched gets them with its data
			AddTabernaActions();

		// Stays visible until downloaderHandler's stopProgressBar runs after the first batch.
		actionBar.setProgressBarVisibility(View.VISIBLE);
    }   

    /** The rate and favourite actions, once the local is known. */
    private void AddTabernaActions()
    {
			// Needs a non-null m_currentTaberna, because both intent builders read it.
			ActionBar.Action valorarAction = new ActionBar.IntentAction(this, createIntentValorar(this), R.drawable.favoritos);
			actionBar.addAction(valorarAction, 1);

			// Checks the favourites database now: a local that is already a favourite gets the
			// remove icon and an intent that asks to remove it.
			Boolean bExistInMisFavoritos = existsTabernaInMisFavoritos(this, m_currentTaberna.getID());
			m_actionBtnFavoritos = new ActionBar.IntentAction(this, createIntentMisFavoritos(this, bExistInMisFavoritos),
					bExistInMisFavoritos.booleanValue() ? R.drawable.favorito_sub : R.drawable.favorito_add);
			((ActionBar.IntentAction) m_actionBtnFavoritos).setCallBackActions(this);
			actionBar.addAction(m_actionBtnFavoritos,2);
    }

    /**
     * The order matters. The cover request goes first so its dialog covers the rest.
     * LoadDataInOptions must allocate the slots before the downloader thread starts, because that
     * thread skips null slots. A null local closes the dialog and finishes the activity.
     */
    private void DownloadAllDataTaberna()
    {
    	if(m_currentTaberna != null)
    	{
        	ObtenerFotoCabecera();
        	
        	TextView txtTabernaName = (TextView)findViewById(R.id.txtTabernaName);
        	txtTabernaName.setText(m_currentTaberna.getName());
        	
        	TextView txtTabernaAddress = (TextView)findViewById(R.id.txtTabernaAddress);
        	txtTabernaAddress.setText(m_currentTaberna.getDirection());
        	
        	txtTabernaName.invalidate();
        	txtTabernaAddress.invalidate();
        	
     	   	// Fills m_options and replaces every slot in m_dataPublicitary with fresh ones for
     	   	// this local.
     	   	LoadDataInOptions(m_currentTaberna);
    		DownloaderPubliInformation threadDownloader = new DownloaderPubliInformation(0);
	        threadDownloader.start();

        	// The adapter wraps m_options itself, so rows added to that list later appear after
        	// notifyDataSetChanged.
        	m_adapter = new IconListViewAdapter(this, R.layout.option_publi_list, m_options);
        	setListAdapter(m_adapter);

        	m_adapter.notifyDataSetChanged();
        	// May show a closure notice for today; see MostrarMensajePeriodos.
        	MostrarMensajePeriodos(m_currentTaberna.getPeriodosInfo());
    	}
    	else
		{
			if(progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			finish();
		}
		
    }

    /**
     * Shows the progress dialog and issues the query by id; the answer comes back in
     * onResponseQueryReceived. Returns true once the request has been issued, and false when a
     * query was already outstanding.
     */
    private Boolean ObtenerDatosTaberna(int idTaberna)
    {
		Boolean bValRet = false;
		if(dataPPote == null)
			dataPPote = new DataAccess();

		if(dataPPote != null && !m_waitingForData)
		{
			progressDialog = ProgressDialog.show(this, "", "Obteniendo datos...");
			m_waitingForData = dataPPote.ObtenerDatosTabernaAsync(this, idTaberna);
			bValRet = true;
		}
		return bValRet;
    }

    /**
     * Reuses the dialog already shown by an id query, if there is one. Clearing
     * bImageTabernaDownloaded makes downloaderHandler's gate wait for the photo, which arrives in
     * onResponseDownloadedBitmap.
     */
    private void ObtenerFotoCabecera()
    {
		if(dataPPote == null)
			dataPPote = new DataAccess();
		
		if(dataPPote != null)
		{
			if(progressDialog == null)
                progressDialog = ProgressDialog.show(this, "", "Obteniendo datos...");

			dataPPote.ObtenerFotoPortadaAsync(this,m_currentTaberna.getID(),getBaseContext(),m_currentProvicincia);
            bImageTabernaDownloaded = false;
		}
    }

    /**
     * Marks the photo as done even when the download failed, so a missing cover photo never holds
     * back the photo batch. On success the bitmap is set on the UI thread through
     * RunnableSetImage.
     */
    public void onResponseDownloadedBitmap(boolean okDownload, int id, Bitmap bmpBitmap)
    {
    	bImageTabernaDownloaded = true;
    	if(okDownload)
    	{
	        ImageView imgTaberna=(ImageView)findViewById(R.id.imagenTaberna);
	        if(imgTaberna != null){
	        	RunnableSetImage runnableSetImage = new RunnableSetImage(bmpBitmap, imgTaberna);
    	        runOnUiThread(runnableSetImage);
	        }
       }
    	if(bImageTabernaDownloaded && bDataTabernaDownloaded)
    	{
          if(progressDialog != null)
          {
		  progressDialog.dismiss();
		  progressDialog = null;
          }
          // The data came first, so the photos start here.
          new DownloaderPubliInformation(1).start();
    	}

    }
    
    /**
     * Accepts only err_code 0 with exactly one record: the local is built and
     * DATA_RECEIVED_MESSAGE sent. Any other record count gives a data error dialog; a non-zero
     * err_code shows err_description, or a default text if it is empty. A null response, or any
     * JSON or other exception, is dropped silently. m_waitingForData is cleared in every case.
     */
    public void onResponseQueryReceived(JSONObject response)
    {
    	int errorCode = 0;
    	try{
    		if(response != null)
    		{
				errorCode = response.getInt("err_code");
				if (errorCode == 0)
				{
			        int num_records = response.getInt("num_records");
			        if (num_records == 1)
			        {
			        	// If no Taberna could be built, no message is sent and the progress dialog
			        	// stays until the watchdog closes it.
			        	m_currentTaberna = LoadDataFromquery(response, num_records);
			        	if (m_currentTaberna != null){
			        		Message msg = new Message();
				            Bundle dataToSend  = new Bundle();
				            dataToSend.putInt("TYPE_MESSAGE",DATA_RECEIVED_MESSAGE);
				            msg.setData(dataToSend);
			                // Set before the message is sent, because the downloads started from
			                // dlgHandler build their requests from m_currentProvicincia.
			                m_currentProvicincia = m_currentTaberna.getProvincia();
				            dlgHandler.handleMessage(msg);
			        	}

			        }else{
				       	 Message msg = new Message();
				       	 Bundle dataToSend  = new Bundle();
						 dataToSend.putInt("TYPE_MESSAGE",ERROR_MESSAGE);
				         dataToSend.putString("DLG_TITLE", "Acceso a datos");
						 dataToSend.putString("DLG_MESSAGE", "Error accediendo a datos del local");
				         msg.setData(dataToSend);
				         dlgHandler.handleMessage(msg);
				        }			
				  }else{
				      	 // JSONObject.getString throws when the key is missing; that is caught
				      	 // below, so no dialog appears.
				      	 String errorMsg = response.getString("err_description");
				      	 if(errorMsg == null || errorMsg.length() == 0)
				      		 errorMsg = "Error de comunicaciones";
				      	 Message msg = new Message();
			             Bundle dataToSend  = new Bundle();
					     dataToSend.putInt("TYPE_MESSAGE",ERROR_MESSAGE);
			             dataToSend.putString("DLG_TITLE", "Error de comunicaciones");
	                     dataToSend.putString("DLG_MESSAGE", errorMsg);
			             msg.setData(dataToSend);
			             dlgHandler.handleMessage(msg);
					 }
			}
    	}catch(JSONException jsonError)
    	{
    	}
    	catch(Exception error)
        {
        }
    	finally {
    		m_waitingForData = false;		
    	} 
    }

    /**
     * Builds one Taberna for each of the first numRecords entries of "results", each replacing the
     * previous one, so the last is returned. A missing or mistyped field stops the loop, and the
     * Taberna being filled at that moment is returned with only the fields set so far. It returns
     * null only when there is no input, numRecords is not positive, or the array cannot be read.
     */
    private Taberna LoadDataFromquery(JSONObject dataResults, int numRecords)
    {
    	Taberna taberna = null;
        if(dataResults != null)
        {
        	if(numRecords > 0)
	        {
		        try{
					JSONArray jsonArray = (JSONArray)dataResults.get("results");
			        int i = 0;
			        while(i < numRecords) {
			        	taberna = new Taberna();
			        	taberna.setName(jsonArray.getJSONObject(i).getString("name"));
			        	taberna.setDirection(jsonArray.getJSONObject(i).getString("address"));
				        taberna.setDias(jsonArray.getJSONObject(i).getString("days"));
				        taberna.setOtrosDias(jsonArray.getJSONObject(i).getString("otherdays"));
				        taberna.setRutaPPote(jsonArray.getJSONObject(i).getString("ruta"));
				        taberna.setPrecioPPote(jsonArray.getJSONObject(i).getString("precio"));
				        taberna.setZone(jsonArray.getJSONObject(i).getInt("zone"));
				        taberna.setID(jsonArray.getJSONObject(i).getInt("id"));
				        taberna.setLatitude(jsonArray.getJSONObject(i).getString("latitude"));
				        taberna.setLongitud(jsonArray.getJSONObject(i).getString("longitude"));
				        taberna.setPubliDisponible(jsonArray.getJSONObject(i).getInt("publidispo"));
				        taberna.setProvincia(jsonArray.getJSONObject(i).getString("provincia"));
				        taberna.setPostalCode(jsonArray.getJSONObject(i).getString("postalcode"));
				        taberna.setPhoneNumber(jsonArray.getJSONObject(i).getString("phone"));
				        taberna.setWebAddress(jsonArray.getJSONObject(i).getString("web"));
				        taberna.setMailAddress(jsonArray.getJSONObject(i).getString("mail"));
				        taberna.setEspecialidad(jsonArray.getJSONObject(i).getString("especialidad"));
				        taberna.setCategoria(jsonArray.getJSONObject(i).getInt("categoria"));
				        taberna.setTipoComida(jsonArray.getJSONObject(i).getLong("tipocomida"));
				        taberna.setTipoLocal(jsonArray.getJSONObject(i).getLong("tipolocal"));
				        taberna.setValoracion(jsonArray.getJSONObject(i).getDouble("valoracion"));
				        taberna.setMunicipio(jsonArray.getJSONObject(i).getInt("municipio"));
				        taberna.setBitmap(null);
			        	i++;
			        }

		        }catch(Exception ex){}
	        }
        }
		return taberna;
    }
    
	/**
	 * Stops the watchdog so its alert cannot open on a destroyed activity. It ends any pending
	 * cover photo request and closes the shared DataAccess, clearing the static so the next
	 * instance makes a new one.
	 */
	@Override
	public void onDestroy() {
		if(serverTimer != null)
			serverTimer.stop();
		if(dataPPote != null)
		{
			dataPPote.FinalFotoTabernaAsync();
			dataPPote.CloseData();
			dataPPote = null;
		}
		super.onDestroy();
	}

	
	
    /**
     * Serves a fixed 9 gallery cells. Each cell shows the PINTXOS bitmap at its position, or the
     * default drawable while that slot or bitmap is still missing. A new ImageView is made on
     * every call; convertView is not reused.
     */
    public class ImageAdapter extends BaseAdapter {
        int mGalleryItemBackground;
        private Context mContext;
		
        public ImageAdapter(Context c) {
            mContext = c;
			// Reads the item background from the galleryPintxos styleable, or 0 if it is not set;
			// the TypedArray is recycled once read.
			TypedArray a = obtainStyledAttributes(R.styleable.galleryPintxos);
            mGalleryItemBackground = a.getResourceId(0, 0);
			a.recycle();
		}
		

		public int getCount() {
			return 9;                
		}

        public Object getItem(int position) {
                return position;
        }

        public long getItemId(int position) {
                return position;
        }

         public View getView(int position, View convertView, ViewGroup parent) {
                 ImageView i = new ImageView(mContext);
		 		           
                 if( m_dataPublicitary[Constants.PUBLICIDAD.PINTXOS]!= null && m_dataPublicitary[Constants.PUBLICIDAD.PINTXOS].GetBitmapElement(position) != null)
                     i.setImageBitmap(m_dataPublicitary[Constants.PUBLICIDAD.PINTXOS].GetBitmapElement(position));
                 else
                	 i.setImageResource(R.drawable.default_ppote);
                 
                 i.setScaleType(ImageView.ScaleType.FIT_XY);

                 // Cell size in pixels by screen class: low 75x60, medium 100x80, extra-high with
                 // a normal-size screen 190x155, any other case 150x120.
                 if (ReviewCriteria.DensityScreen == Constants.SCREENDENSITY.LOW)
                     i.setLayoutParams(new Gallery.LayoutParams(75, 60));
                 else if (ReviewCriteria.DensityScreen == Constants.SCREENDENSITY.MEDIUM)
                     i.setLayoutParams(new Gallery.LayoutParams(100, 80));
                 else if (ReviewCriteria.DensityScreen == Constants.SCREENDENSITY.EXTRAHIGH && ReviewCriteria.SizeScreen == Constants.SCREENSIZE.NORMAL) {
                     i.setLayoutParams(new Gallery.LayoutParams(190, 155));
                 }
                 else
                     i.setLayoutParams(new Gallery.LayoutParams(150, 120));

                 i.setBackgroundResource(mGalleryItemBackground);
                 return i;
         }

     }
     

     /**
      * Dispatches on the row's description text. The hotel bit in publiDispo picks the window
      * titles. Any text not matched (the rating row) opens Valoraciones. m_currentTaberna must be
      * non-null, since it is read first.
      */
     @Override
     protected void onListItemClick(ListView l, View v, int position, long id) {
    	 Boolean bHotel = false;
    	 int nResultBinaryOperation = (m_currentTaberna.getPubliDisponible() & Constants.PUBLICIDAD.exist_HOTELES);
    	 if(nResultBinaryOperation > 0)
    		 bHotel = true;
    	 
    	 String optionSelected = m_options.get(position).getDescription();
    	
    	 if(optionSelected.equals(Constants.PUBLICIDAD.string_DATOS_PROPIOS))
    	 {
			 ShowConocenos();
    		 
    	 }else if(optionSelected.equals(Constants.PUBLICIDAD.string_FOTOS))
		 {	 Intent intent = new Intent(this, org.renrero.gastepote.PubliFotos.class);
   		     Bundle bundleToIntent = new Bundle();
       		 bundleToIntent.putString("PROVINCIA", m_currentProvicincia);
             if(m_currentTaberna != null)
                     bundleToIntent.putInt("MUNICIPIO", m_currentTaberna.getMunicipio());
             else
                     bundleToIntent.putInt("MUNICIPIO", 0);

		     intent.putExtras(bundleToIntent);
		     startActivity(intent);
    	 }
    	 else if(optionSelected.equals(Constants.PUBLICIDAD.string_MENUS) || optionSelected.equals(Constants.PUBLICIDAD.string_HOTELES_OFERTA))
		 {
			 Intent intent = new Intent(this, org.renrero.gastepote.ListViewItemsOfertas.class);
             Bundle bundle = new Bundle();
			 if(bHotel)
				 bundle.putString("TITLE_ACTIONBAR", "Nuestra Oferta");
			 else
				 bundle.putString("TITLE_ACTIONBAR", "Nuestra Oferta");
        	 bundle.putInt("TIPO_PUBLI", Constants.PUBLICIDAD.MENUS);
             intent.putExtras(bundle);
             startActivity(intent);
    		 
    	 }else if(optionSelected.equals(Constants.PUBLICIDAD.string_NOVEDADES) || optionSelected.equals(Constants.PUBLICIDAD.string_HOTELES_SERVICIOS))
		 {
			 Intent intent = new Intent(this, org.renrero.gastepote.ListViewItemsOfertas.class);
             Bundle bundle = new Bundle();
			 if(bHotel)
				 bundle.putString("TITLE_ACTIONBAR", "Nuestros Servicios");
			 else
    	         bundle.putString("TITLE_ACTIONBAR", "Otra Información");
    	     bundle.putInt("TIPO_PUBLI", Constants.PUBLICIDAD.NOVEDADES);
             intent.putExtras(bundle);
             startActivity(intent);    		 
    	 }else if(optionSelected.equals(Constants.PUBLICIDAD.string_RESTAURANTES) || optionSelected.equals(Constants.PUBLICIDAD.string_HOTEL_RESTAURANTE))
		 {
			 Intent intent = new Intent(this, org.renrero.gastepote.ListViewItemsOfertas.class);
             Bundle bundle = new Bundle();
			 if(bHotel)
				 bundle.putString("TITLE_ACTIONBAR", "Nuestro Restaurante");
			 else
			     bundle.putString("TITLE_ACTIONBAR", "La Carta");
			 bundle.putInt("TIPO_PUBLI", Constants.PUBLICIDAD.RESTAURANTES);
		     intent.putExtras(bundle);
		     startActivity(intent);    		 
    	 }
		 else if(optionSelected.equals(Constants.PUBLICIDAD.string_MENU_DEL_DIA) || optionSelected.equals(Constants.PUBLICIDAD.string_HOTELES_PROMOCIONES))
		 {
			 Intent intent = new Intent(this, org.renrero.gastepote.ListViewItemsOfertas.class);
			 Bundle bundle = new Bundle();
			 if(bHotel)
			 	bundle.putString("TITLE_ACTIONBAR", "Promociones");
			 else
				 bundle.putString("TITLE_ACTIONBAR", "Menú del Día");
			 bundle.putInt("TIPO_PUBLI", Constants.PUBLICIDAD.MENUDELDIA);
			 intent.putExtras(bundle);
			 startActivity(intent);    		 
		 }
    	 else if(optionSelected.equals(Constants.PUBLICIDAD.string_EVENTOS))
		 {
			 Intent intent = new Intent(this, org.renrero.gastepote.ListViewItemsOfertas.class);
             Bundle bundle = new Bundle();
             bundle.putString("TITLE_ACTIONBAR", "Eventos,Actuaciones");
			 bundle.putInt("TIPO_PUBLI", Constants.PUBLICIDAD.EVENTOS);
		     intent.putExtras(bundle);
		     startActivity(intent);    		 
    	 }
    	 else
		 {

			// Reached by the rating row, whose text matches none of the cases above.
			Intent intent = new Intent(this, org.renrero.gastepote.Valoraciones.class);
			Bundle bundle = new Bundle();

			bundle.putInt("TABERNA_ID", m_currentTaberna.getID());
			bundle.putString("TABERNA_NAME", m_currentTaberna.getName());
			intent.putExtras(bundle);
			startActivity(intent);
		 }
    	 
    }

    /**
     * Returns null for a group the local does not offer. The array is replaced for each local, so
     * callers should not keep the result across locals.
     */
    public static org.renrero.gastepote.PublicitaryData GetPublicitaryData (int _idxToArray)
    {
    	return m_dataPublicitary[_idxToArray];
    }
  

    /**
     * The HTML at the tapped position gives the dialog title through ParseElement, falling back to
     * "Pintxo". Bitmap and text are set before show(), because the dialog copies them into its
     * views in onCreate.
     */
    public void MostrarImageFromGallery(int pos)
    {
    	 String strTitle = "Pintxo";
    	 if (m_dataPublicitary[Constants.PUBLICIDAD.PINTXOS] == null)
    		 return;
    	 String strPubli = m_dataPublicitary[Constants.PUBLICIDAD.PINTXOS].GetStringElement(pos);
    	 if(strPubli != null){
    		 strTitle = ParseElement(strPubli);
    		 if(strTitle == null || strTitle.length() == 0)
    			 strTitle = "Pintxo";
    	 }
          DialogPintxoSelected dialog = new DialogPintxoSelected(this, strTitle);
 		  Bitmap bmpPubli = m_dataPublicitary[Constants.PUBLICIDAD.PINTXOS].GetBitmapElement(pos);
 		  if (bmpPubli != null)
 			  dialog.setImgPintxo(bmpPubli);
 		  if(strPubli != null)
 		  	  dialog.setTextPintxo(strPubli);

          dialog.show();
    }

    
    /**
     * Returns the value of the hidden ProductType input, or "" if there is none. For example, a
     * fragment with <input type="hidden" name="ProductType" value="Gilda"> gives "Gilda":
     * everything after the searched prefix up to the next double quote.
     */
    private String ParseElement(String htmlContent) 
    {
    	String strRetVal = "";
    	String toSearch = "<input type=\"hidden\" name=\"ProductType\" value=\"";
        int index = htmlContent.indexOf(toSearch);
        if(index != -1)
        {
         String resto = htmlContent.substring(toSearch.length()+index);
         index = resto.indexOf("\"");
         if (index != -1)
         {
        	 strRetVal = resto.substring(0,index);
         }
        }
    	return strRetVal;
    }
    
    /**
     * Dialog for one pintxo. The setters must be called before the first show(), because onCreate
     * copies the fields into the views only once.
     */
    public class DialogPintxoSelected extends Dialog
    { 
           TextView    txtContent = null;
           ImageView    imgPintxo = null;
           private Bitmap m_resourceImg = null;
           private String m_textPintxo  = "";
           private String name;

           public DialogPintxoSelected(Context context, String name) 
           { 
                super(context);
                this.name = name;
           }

           @Override 
           public void onCreate(Bundle savedInstanceState) 
           { 
                super.onCreate(savedInstanceState); 
                setContentView(R.layout.pintxo_selected); 
                setTitle(name); 
                Button btnClose = (Button)findViewById(R.id.btnClosePintxo);
                btnClose.setOnClickListener(new buttonListener());
                imgPintxo = (ImageView)findViewById(R.id.imgPintxo);
                imgPintxo.setImageBitmap(m_resourceImg);
                txtContent = (TextView)findViewById(R.id.txtPintxo);
                // The downloaded fragment is HTML, so it is rendered as styled text rather than
                // shown raw.
                txtContent.setText(Html.fromHtml(m_textPintxo));
           }
           
           public void setTextPintxo(String strText)
           {
        	   m_textPintxo = strText;
           }
           
           public void setImgPintxo(Bitmap _bitmapImg)
           {
        	   m_resourceImg = _bitmapImg;
           }
           
           private class buttonListener implements View.OnClickListener{
      		@Override
			public void onClick(View v) {
      			dismiss();
      		}
           }
    } 

    
    // Functions for actionbar
    public static Intent createIntent(Context context) {
		// CLEAR_TOP makes the home action go back to an existing ReviewCriteria, removing the
		// screens above it.
		Intent i = new Intent(context, ReviewCriteria.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return i;
    }
    
    /**
     * "UNIQUE" with ACTIVITY_ORIGIN PUBLIDAD has the map show the single current local; WALKING_GO
     * picks walking directions.
     */
    private Intent createMapIntent(Context context, boolean andando) {
		Intent intent = new Intent(getApplicationContext(), org.renrero.gastepote.TabernaMap.class);
		Bundle bundleSelectionToMap = new Bundle();
		
		bundleSelectionToMap.putString("TABERNA_POSITION", "UNIQUE");
		bundleSelectionToMap.putInt("ACTIVITY_ORIGIN", Constants.ACTIVITIES.PUBLICIDAD);
		bundleSelectionToMap.putBoolean("WALKING_GO", andando);
		intent.putExtras(bundleSelectionToMap);
		return intent;
    }
    
    /**
     * Reads the static current local, so it must be set before the call.
     */
    public static Intent createIntentValorar(Context context) {
		Intent intent = new Intent(context, org.renrero.gastepote.Valorar.class);
		Bundle bundle = new Bundle();
		
		bundle.putInt("TABERNA_ID", m_currentTaberna.getID());
		bundle.putString("TABERNA_NAME", m_currentTaberna.getName());
		
		intent.putExtras(bundle);
		return intent;
    }
    
    /**
     * The ADD_IN_FAVORITOS flag is the opposite of current membership: a local already among
     * favourites gets an intent that asks to remove it. SubOrAddMisFavoritos reads that same flag.
     */
    public static Intent createIntentMisFavoritos(Context context, Boolean bExistInMisFavoritos) {

		Intent intent = new Intent(context, org.renrero.gastepote.Valoraciones.class);
		Bundle bundle = new Bundle();
		
		bundle.putInt("TABERNA_ID", m_currentTaberna.getID());
		bundle.putBoolean("ADD_IN_FAVORITOS", !bExistInMisFavoritos);
		bundle.putInt("RESPONSE_TO_ACTIVITY_CODE", SUB_OR_ADD_MIS_FAVORITOS);
		intent.putExtras(bundle);
		return intent;
    }
    
    /**
     * Opens the favourites database (schema version 1), looks the local up and closes the database
     * before returning.
     */
    public static Boolean existsTabernaInMisFavoritos(Context _context, int _idTaberna)
    {
     	Boolean bValRet = false;

	    	FavoritosDB dbFavoritos = new FavoritosDB(_context, Constants.DATABASES.DB_FAVORITOS, null, 1);
	    	if(dbFavoritos != null)
	    	{
	    		bValRet = dbFavoritos.existsRegister(m_currentTaberna.getID());
	    		dbFavoritos.Close();
	    	}
		return bValRet;
    }

    private String buildHtmlContent()
    {
    	StringBuilder builderStr = new StringBuilder();
    	try{
	    	builderStr.append("<html><H1><b>");
	    	builderStr.append(encodeText(m_currentTaberna.getName()));
	    	builderStr.append("</b></H1><H4><b>");
	    	builderStr.append(encodeText(m_currentTaberna.getDirection()));
			builderStr.append("<br>");	    	
	    	// The postal code and municipality name are shown only when there is a postal code;
	    	// trim() means blanks alone count as empty.
	    	if(m_currentTaberna.getPostalCode().trim().length() > 0)
	    	{
	    		builderStr.append(encodeText(m_currentTaberna.getPostalCode()) +" - ");
	    		builderStr.append(encodeText(getNombreMunicipio(m_currentTaberna.getMunicipio())));	     
	    	}
	    	builderStr.append("</b>");

	    	if(m_currentTaberna.getPhoneNumber().trim().length() > 0)
	    	{	builderStr.append("<br>");	    	
	    		builderStr.append("<br><a href=\"tel:");
	    		builderStr.append(encodeText(m_currentTaberna.getPhoneNumber()));
	    		builderStr.append("\">");
	    		builderStr.append(encodeText(m_currentTaberna.getPhoneNumber()));
	    		builderStr.append("</a>");
	    	}

	    	if(m_currentTaberna.getWebAddress().trim().length() > 0)
	    	{	builderStr.append("<br>");	    	
	    		builderStr.append(encodeText("http://" + m_currentTaberna.getWebAddress()));
	    	}
	    	
	    	if(m_currentTaberna.getMailAddress().trim().length() > 0)
	    	{	builderStr.append("<br><a href=\"mailto:");
	    		builderStr.append(encodeText(m_currentTaberna.getMailAddress()));
	    		builderStr.append("\">");
	    		builderStr.append(encodeText(m_currentTaberna.getMailAddress()));
				builderStr.append("</a>");
	    	}    	
	    	builderStr.append("</H4><H5><p>");
	    	
	    	if(m_dataPublicitary[Constants.PUBLICIDAD.DATOS_PROPIOS] != null)
	    	{
				String strPubli = m_dataPublicitary[Constants.PUBLICIDAD.DATOS_PROPIOS].GetStringElement(0);
				if(strPubli != null)
				   builderStr.append(strPubli);
	       }
	    	builderStr.append("</p></H5></html>");
    	}catch(Exception e){
    		e.getMessage();
    	}
    	return builderStr.toString();
    }

    /**
     * String.valueOf turns null into the text "null" rather than failing.
     */
    private static String encodeText(Object value)
    {
    	return TextUtils.htmlEncode(String.valueOf(value));
    }
    
    /**
     * Shows the contact card in a WebView inside a dialog, so its links and the HTML from
     * DATOS_PROPIOS render.
     */
    public void ShowConocenos()
    {   	
        AlertDialog.Builder  builder   = new AlertDialog.Builder(this);  
        builder.setTitle("Conócenos");  
          
        WebView webBrowser = new WebView(this);

        webBrowser.loadDataWithBaseURL("blarg://ignored", buildHtmlContent(), "text/html", "utf-8", "");
        
        builder.setView(webBrowser);  
        builder.setPositiveButton("Continuar", new DialogInterface.OnClickListener() { 
              public void onClick(DialogInterface dialog, int which) 
              {  
                  dialog.dismiss();  
              }  
          }); 
        
        builder.create();  
        builder.show();   	   
    }
    
    /**
     * Static entry point: starts localTimer so that, 200 ms later, timerMethod refreshes the
     * option list. The code argument is not read, and exceptions are swallowed.
     */
    public static void receivedAction(int code)
    {
    	try{
    		if(localTimer != null)
    			localTimer.start();
    	}catch(Exception e){}
    	
    }

    /**
     * Turns the publiDispo bit mask into option rows and empty slots. Datos propios always comes
     * first and the rating row always comes last. Fotos is added if its bit is set. Then either
     * the four hotel sections or the five restaurant sections are added, never both. For example,
     * a non-hotel local with only the fotos and menus bits gets the rows Datos propios, Fotos,
     * Menus and Valoración. Always returns true.
     */
    public boolean LoadDataInOptions(Taberna _currentTaberna)
    {
    	int publiDispo = _currentTaberna.getPubliDisponible();
    	m_dataPublicitary = new PublicitaryData[11];		// Each local starts with slots of its own
    	
 	   OptionPublicitary optNosotros = new OptionPublicitary();
	   optNosotros.setCodeOptionPubli(Constants.PUBLICIDAD.DATOS_PROPIOS);
	   optNosotros.setDescription(Constants.PUBLICIDAD.string_DATOS_PROPIOS);
	   // The Datos propios row is always listed; its slot is made only when the bit is set.
	   // Otherwise ShowConocenos shows only the contact fields.
	   int resultBinaryOperation = (publiDispo & Constants.PUBLICIDAD.exist_DATOS_PROPIOS);

	   if(resultBinaryOperation > 0)
	   {		
		   m_dataPublicitary[Constants.PUBLICIDAD.DATOS_PROPIOS] = new PublicitaryData();
		   // No images are expected for this group, so the image count starts at 0.
		   m_dataPublicitary[Constants.PUBLICIDAD.DATOS_PROPIOS].SetNumberBitmaps(0);
	   }
	   
	   m_options.add(optNosotros);
	      
	   if((publiDispo & Constants.PUBLICIDAD.exist_FOTOS) > 0)
	   {
		   OptionPublicitary optFotos = new OptionPublicitary();
		   optFotos.setCodeOptionPubli(Constants.PUBLICIDAD.FOTOS);
		   optFotos.setDescription(Constants.PUBLICIDAD.string_FOTOS);
		   m_options.add(optFotos);
		   m_dataPublicitary[Constants.PUBLICIDAD.FOTOS] = new PublicitaryData();
	   }
	   
	   // Hotels get their own set of options
	   int nResultBinaryOperation = (publiDispo & Constants.PUBLICIDAD.exist_HOTELES);
	   // In the hotel branch the MENUS, NOVEDADES, RESTAURANTES, EVENTOS and MENUDELDIA slots stay
	   // null, so the first batch reports them finished at once.
	   if (nResultBinaryOperation > 0)
	   {
		   if((publiDispo & Constants.PUBLICIDAD.exist_HOTEL_OFERTA) > 0)
		   {
			   OptionPublicitary optOferta = new OptionPublicitary();
			   optOferta.setCodeOptionPubli(Constants.PUBLICIDAD.HOTEL_OFERTA);
			   optOferta.setDescription(Constants.PUBLICIDAD.string_HOTELES_OFERTA);
			   m_options.add(optOferta);
			   m_dataPublicitary[Constants.PUBLICIDAD.HOTEL_OFERTA] = new PublicitaryData();
		   }

		   if((publiDispo & Constants.PUBLICIDAD.exist_HOTEL_SERVICIOS) > 0)
		   {
			   OptionPublicitary optServicios = new OptionPublicitary();
			   optServicios.setCodeOptionPubli(Constants.PUBLICIDAD.HOTEL_SERVICIOS);
			   optServicios.setDescription(Constants.PUBLICIDAD.string_HOTELES_SERVICIOS);
			   m_options.add(optServicios);
			   m_dataPublicitary[Constants.PUBLICIDAD.HOTEL_SERVICIOS] = new PublicitaryData();
		   }

		   if((publiDispo & Constants.PUBLICIDAD.exist_HOTEL_RESTATURANTE) > 0)
		   {
			   OptionPublicitary optRestaurante = new OptionPublicitary();
			   optRestaurante.setCodeOptionPubli(Constants.PUBLICIDAD.HOTEL_RESTAURANTE);
			   optRestaurante.setDescription(Constants.PUBLICIDAD.string_HOTEL_RESTAURANTE);
			   m_options.add(optRestaurante);
			   m_dataPublicitary[Constants.PUBLICIDAD.HOTEL_RESTAURANTE] = new PublicitaryData();
		   }

		   if((publiDispo & Constants.PUBLICIDAD.exist_HOTEL_PROMOCIONES) > 0)
		   {
			   OptionPublicitary optPromociones = new OptionPublicitary();
			   optPromociones.setCodeOptionPubli(Constants.PUBLICIDAD.HOTEL_PROMOCIONES);
			   optPromociones.setDescription(Constants.PUBLICIDAD.string_HOTELES_PROMOCIONES);
			   m_options.add(optPromociones);
			   m_dataPublicitary[Constants.PUBLICIDAD.HOTEL_PROMOCIONES] = new PublicitaryData();
		   }

	   }
	   else
	   {
		   if((publiDispo & Constants.PUBLICIDAD.exist_MENUS) > 0)
		   {
			   OptionPublicitary optMenus = new OptionPublicitary();
			   optMenus.setCodeOptionPubli(Constants.PUBLICIDAD.MENUS);
			   optMenus.setDescription(Constants.PUBLICIDAD.string_MENUS);
			   m_options.add(optMenus);
			   m_dataPublicitary[Constants.PUBLICIDAD.MENUS] = new PublicitaryData();
		   }

		   if((publiDispo & Constants.PUBLICIDAD.exist_NOVEDADES) > 0)
		   {
			   OptionPublicitary optNovedades = new OptionPublicitary();
			   optNovedades.setCodeOptionPubli(Constants.PUBLICIDAD.NOVEDADES);
			   optNovedades.setDescription(Constants.PUBLICIDAD.string_NOVEDADES);
			   m_options.add(optNovedades);
			   m_dataPublicitary[Constants.PUBLICIDAD.NOVEDADES] = new PublicitaryData();
		   }

		   if((publiDispo & Constants.PUBLICIDAD.exist_RESTATURANTE) > 0)
		   {
			   OptionPublicitary optCarta = new OptionPublicitary();
			   optCarta.setCodeOptionPubli(Constants.PUBLICIDAD.RESTAURANTES);
			   optCarta.setDescription(Constants.PUBLICIDAD.string_RESTAURANTES);
			   m_options.add(optCarta);
			   m_dataPublicitary[Constants.PUBLICIDAD.RESTAURANTES] = new PublicitaryData();
		   }

		   if((publiDispo & Constants.PUBLICIDAD.exist_EVENTOS) > 0)
		   {
			   OptionPublicitary optEventos = new OptionPublicitary();
			   optEventos.setCodeOptionPubli(Constants.PUBLICIDAD.EVENTOS);
			   optEventos.setDescription(Constants.PUBLICIDAD.string_EVENTOS);
			   m_options.add(optEventos);
			   m_dataPublicitary[Constants.PUBLICIDAD.EVENTOS] = new PublicitaryData();
		   }

		   if((publiDispo & Constants.PUBLICIDAD.exist_MENUDELDIA) > 0)
		   {
			   OptionPublicitary optMenuDelDia = new OptionPublicitary();
			   optMenuDelDia.setCodeOptionPubli(Constants.PUBLICIDAD.MENUDELDIA);
			   optMenuDelDia.setDescription(Constants.PUBLICIDAD.string_MENU_DEL_DIA);
			   m_options.add(optMenuDelDia);
			   m_dataPublicitary[Constants.PUBLICIDAD.MENUDELDIA] = new PublicitaryData();
		   }

	   }

       OptionPublicitary optValoracion = new OptionPublicitary();
	   optValoracion.setCodeOptionPubli(Constants.PUBLICIDAD.VALORACION);
	   optValoracion.setDescription(Constants.PUBLICIDAD.string_VALORACION);
	   m_options.add(optValoracion);
	   // The PINTXOS slot is always made, because the gallery, MostrarImageFromGallery and the
	   // downloader use it for every local.
	   m_dataPublicitary[Constants.PUBLICIDAD.PINTXOS] = new PublicitaryData();

	   return true;
    }

    /**
     * One row of the option list: a group code and the text shown, which is also what
     * onListItemClick matches on.
     */
    public class OptionPublicitary{

    	private int		m_codeOptionPublicitary;
    	private String 	m_description;
    	
    	public void setCodeOptionPubli(int _option) {
    			m_codeOptionPublicitary = _option;
    	}

		public int     getCodeOptionPubli() {
			return m_codeOptionPublicitary;
		}
		
    	public void setDescription(String _description) {
			m_description = _description;
		}

    	public String getDescription() {
			return m_description;
		}
	}
    
    /**
     * Inflates a row layout picked by screen density, but only when no view is recycled, and
     * stripes the rows.
     */
    public class IconListViewAdapter extends ArrayAdapter<OptionPublicitary>{
    	
        private ArrayList<OptionPublicitary> items;
    	Context context = null;

 	  public IconListViewAdapter(Context context, int textViewResourceId,
 	          ArrayList<OptionPublicitary> items) {
 	  super(context, textViewResourceId, items);
 	  this.items = items;
 	  this.context = context;
 	 }
    	
 	 @Override
 	 public View getView(int position, View convertView, ViewGroup parent) {
 	  View viewList = convertView;
 	  if (viewList == null) {
 	    // The inflater comes from the enclosing activity.
 	    LayoutInflater viewInflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    if (ReviewCriteria.DensityScreen == Constants.SCREENDENSITY.LOW)
  	    	viewList = viewInflate.inflate(R.layout.option_publi_list_low, null);
	    else if (ReviewCriteria.DensityScreen == Constants.SCREENDENSITY.MEDIUM)
  	    	viewList = viewInflate.inflate(R.layout.option_publi_list_medium, null, false);
	    else
	    	viewList = viewInflate.inflate(R.layout.option_publi_list, null, false);
 	  }
	  // Set on every call, because a recycled row keeps the colour of the position it last showed.
	  // Even rows are fully transparent; odd rows get a beige with alpha 0x99, about 60% opaque.
	  if(position %2 == 0)
		  viewList.setBackgroundColor(0x00ffffff);
	  else
		  viewList.setBackgroundColor(0x99EEE8DF);
 	  OptionPublicitary optionItem = items.get(position);
 	  if (optionItem != null) {
 	    TextView textOption = (TextView) viewList.findViewById(R.id.row_name_option);
 	    textOption.setText(optionItem.getDescription());
 	  }
 	  return viewList;
 	}
    };

    
    /**
     * Carries the cover bitmap to the UI thread, so the ImageView is only touched through
     * runOnUiThread.
     */
    private static class RunnableSetImage implements Runnable {
        private final Bitmap bmpBitmap;
        private final ImageView imgTaberna;

        RunnableSetImage(Bitmap bmpBitmap, ImageView imgTaberna) {
            this.bmpBitmap = bmpBitmap;
            this.imgTaberna = imgTaberna;
        }

        public void run() {
            imgTaberna.setImageBitmap(bmpBitmap);
            imgTaberna.invalidate();
        }

    };
    
    /**
     * Linear search of the global municipality list; returns the name in upper case, or "" when
     * the list is null or no code matches.
     */
    public String getNombreMunicipio(int codeMunicipio)
    {
    	String strMunicipio = "";
    	if(GlobalVars.g_lstMunicipios != null)
    	{
        	int size = GlobalVars.g_lstMunicipios.size();
        	if(size > 0 )
        	{
        		for(int i=0;i<size;i++)
        		{
        			if(GlobalVars.g_lstMunicipios.get(i).getCodeMunicipio() == codeMunicipio){
        				strMunicipio = GlobalVars.g_lstMunicipios.get(i).getDescMunicipio().toUpperCase();
        				break;
        			}
        		}
        	}
    	}
    	return strMunicipio;
    }
    
    /**
     * Starts the download threads for one batch and ends right after starting them. Type 0 is the
     * first batch: PINTXOS, DATOS_PROPIOS and five optional groups. Type 1 is FOTOS only. Each
     * group runs in its own ObtenerPubli thread.
     */
    private class DownloaderPubliInformation extends Thread {
        Handler m_hdlToThread = null;
        int m_tipoDescarga = 0;
        
        /**
         * Leaves m_tipoDescarga at 0, the first batch.
         */
        public DownloaderPubliInformation()
        {
            super("DownloaderPubliInformation");
        	Utils.WriteLogCat(Constants.TAG.HTTP_DOWNLOAD_PUBLI, "DownloaderPubliInformation()");
        }

        
        public DownloaderPubliInformation(int _tipoFotos)
        {
            super("DownloaderPubliInformation");
        	Utils.WriteLogCat(Constants.TAG.HTTP_DOWNLOAD_PUBLI, "DownloaderPubliInformation(int)");
        	m_tipoDescarga = _tipoFotos;
        }

        @Override
        public void run()
        {
        	// Cleared on both batches, so onResponseDownloadedBitmap does not start the photo
        	// batch until downloaderHandler's gate has passed.
        	bDataTabernaDownloaded = false;
        	if(m_tipoDescarga == 0)
        	{
	        	// PINTXOS and DATOS_PROPIOS are requested without checking their slots.
	        	ObtenerPubli obtenerPintxos = new ObtenerPubli(m_currentProvicincia, Constants.PUBLICIDAD.type_PINTXOS, m_currentTaberna.getID(), null, Constants.PUBLICIDAD.PINTXOS);
	        	obtenerPintxos.start();
	        	
	  	      	ObtenerPubli obtenerDatosPropios = new ObtenerPubli(m_currentProvicincia, Constants.PUBLICIDAD.type_DATOS_PROPIOS, m_currentTaberna.getID(), null, Constants.PUBLICIDAD.DATOS_PROPIOS);
	  	      	obtenerDatosPropios.start();
	        			
	  	      	
	  	      	// A group without a slot still needs its completion flag, or downloaderHandler's
	  	      	// gate would never open; the synthetic message sets it.
	  	      	if(m_dataPublicitary[Constants.PUBLICIDAD.MENUS] != null)
	  	      	{
	  	      		ObtenerPubli obtenerOfertas = new ObtenerPubli(m_currentProvicincia, Constants.PUBLICIDAD.type_MENUS, m_currentTaberna.getID(), null, Constants.PUBLICIDAD.MENUS);
	  	      		obtenerOfertas.start();
	  	      	}
	  	      	else
	  	      		sendMessageDataFinalized(Constants.PUBLICIDAD.MENUS);
	  	      	
	        	if(m_dataPublicitary[Constants.PUBLICIDAD.NOVEDADES] != null)
		      	{
		      		ObtenerPubli obtenerOtrosDatos = new ObtenerPubli(m_currentProvicincia, Constants.PUBLICIDAD.type_NOVEDADES, m_currentTaberna.getID(), null, Constants.PUBLICIDAD.NOVEDADES);
		      		obtenerOtrosDatos.start();
		      	}
	  	      	else
	  	      		sendMessageDataFinalized(Constants.PUBLICIDAD.NOVEDADES);

	  	      	if(m_dataPublicitary[Constants.PUBLICIDAD.RESTAURANTES] != null)
		      	{
		      		ObtenerPubli obtenerOtrosDatos = new ObtenerPubli(m_currentProvicincia,Constants.PUBLICIDAD.type_RESTAURANTES, m_currentTaberna.getID(), null, Constants.PUBLICIDAD.RESTAURANTES);
		      		obtenerOtrosDatos.start();
		      	}
	  	      	else
	  	      		sendMessageDataFinalized(Constants.PUBLICIDAD.RESTAURANTES);

	  	      	if(m_dataPublicitary[Constants.PUBLICIDAD.EVENTOS] != null)
		      	{
		      		ObtenerPubli obtenerOtrosDatos = new ObtenerPubli(m_currentProvicincia,Constants.PUBLICIDAD.type_EVENTOS, m_currentTaberna.getID(), null, Constants.PUBLICIDAD.EVENTOS);
		      		obtenerOtrosDatos.start();
		      	}
	  	      	else
	  	      		sendMessageDataFinalized(Constants.PUBLICIDAD.EVENTOS);

	  	      	if(m_dataPublicitary[Constants.PUBLICIDAD.MENUDELDIA] != null)
		      	{
		      		ObtenerPubli obtenerOtrosDatos = new ObtenerPubli(m_currentProvicincia,Constants.PUBLICIDAD.type_MENUDELDIA, m_currentTaberna.getID(), null, Constants.PUBLICIDAD.MENUDELDIA);
		      		obtenerOtrosDatos.start();
		      	}
	  	      	else
	  	      		sendMessageDataFinalized(Constants.PUBLICIDAD.MENUDELDIA);
       	
       	}
        	// Second batch; a local with no photo slot still reports FOTOS complete, so
        	// m_dataFotosDownloaded is set.
        	if(m_tipoDescarga == 1)
        	{
        		if(m_dataPublicitary[Constants.PUBLICIDAD.FOTOS] != null)
        		{
		  	      	ObtenerPubli obtenerFotos = new ObtenerPubli(m_currentProvicincia, Constants.PUBLICIDAD.type_FOTOS, m_currentTaberna.getID(), null, Constants.PUBLICIDAD.FOTOS);
		  	      	obtenerFotos.start();
        		}
  	      		else
  	      			sendMessageDataFinalized(Constants.PUBLICIDAD.FOTOS);
        	}

        }

        /**
         * Builds the same group-complete message an ObtenerPubli thread sends at its end, and
         * hands it to downloaderHandler on this thread.
         */
        private void sendMessageDataFinalized(int idxMessage)
        {
        	Message msg = new Message();
            Bundle dataToSend  = new Bundle();
            dataToSend.putString(Constants.PUBLICIDAD.DATA_TYPE_EVENT, Constants.PUBLICIDAD.EVENT_ALL_GROUP_DATA_RECEIVED);
            dataToSend.putInt(Constants.PUBLICIDAD.DATA_TYPE_INDEX, idxMessage);
            msg.setData(dataToSend);
            downloaderHandler.handleMessage(msg); 
        }
                
        /**
         * Downloads one group into its slot: it asks for the file counts and names, downloads the
         * images and then the HTML files, and always sends a completion message at the end, even
         * after a failure, so one failed group does not hold back the gate.
         */
        private class ObtenerPubli extends Thread {

        	private int   m_num_htmls;
        	private int   m_num_jpgs;
            private String m_codeProvincia = "";
            private String m_typeData = "";
            private String[] m_arrayJpgFiles = null;
            private String[] m_arrayHtmlFiles = null;
            private int m_idTaberna;
            private int m_idxToArray;
            
            public ObtenerPubli()
            {
                super("ObtenerPubli");
            }
            
            ObtenerPubli(String _codeProvincia, String _typeData, int _idTaberna, Handler _hdl, int _idxToArray)
            {
                Utils.WriteLogCat(Constants.TAG.HTTP_DOWNLOAD_PUBLI, "DownloaderPubliInformation::ObtenerPubli(). Id: " + String.valueOf(_idTaberna) + " typeData: " +_typeData);
            	m_codeProvincia = _codeProvincia;
            	m_typeData      = _typeData;
            	m_idTaberna     = _idTaberna;
            	m_idxToArray    = _idxToArray;
            }
           
            public void run()
            {
               // Each stage runs only if the previous one succeeded; a failed count query skips
               // both downloads.
               boolean bProgress = ObtainCountersAndNameFiles();
               if(bProgress)
               {
            	   if(m_num_jpgs > 0)
            	   {
		               // Sizes the slot for m_num_jpgs bitmaps before any is stored.
		               bProgress = m_dataPublicitary[m_idxToArray].AllocateMemoryBitmaps(m_num_jpgs);
		               if(bProgress)
		               {
		                  bProgress = ObtainJpgFiles();
		                  // Replaces the per-file increments with the full count m_num_jpgs after
		                  // the loop.
		                  if(bProgress)
		                	  m_dataPublicitary[m_idxToArray].SetNumberBitmaps(m_num_jpgs);
		               }
            	   }else
            		   m_dataPublicitary[m_idxToArray].SetNumberBitmaps(0);
               }
               if(bProgress)
               {
            	   if( m_num_htmls > 0)
            	   {
		               // Same pattern for the HTML strings, sized for m_num_htmls.
		               bProgress = m_dataPublicitary[m_idxToArray].AllocateMemoryStrings(m_num_htmls);
		               if(bProgress)
		               {
		                  if(ObtainHtmlFiles())
		                	 m_dataPublicitary[m_idxToArray].SetNumberStrings(m_num_htmls);
		               }
            	   }else
            		   m_dataPublicitary[m_idxToArray].SetNumberStrings(0);
               }
  				
				// Sent on every path, success or failure, so the group's flag in downloaderHandler
				// is always set.
				Message msg = new Message();
	            Bundle dataToSend  = new Bundle();
	            dataToSend.putInt(Constants.PUBLICIDAD.DATA_TYPE_INDEX, m_idxToArray);
	            dataToSend.putString(Constants.PUBLICIDAD.DATA_TYPE_EVENT, Constants.PUBLICIDAD.EVENT_ALL_GROUP_DATA_RECEIVED);
	            msg.setData(dataToSend);
	            downloaderHandler.handleMessage(msg);        
            }
            
            /**
             * Asks the server how many image and HTML files the group has and what they are
             * called. NOVEDADES also sends typefile=H. m_typeData is compared with == by
             * reference, which matches here because the constructor receives the constant itself.
             */
            protected boolean ObtainCountersAndNameFiles()
            {
            	boolean bValRet = false; 

        		StringBuilder stringBuilder = new StringBuilder();
        	    String strUrl = "";
				try{
					if(m_typeData == Constants.PUBLICIDAD.type_NOVEDADES) 
						strUrl = "http://www.publi-server.example/scripts/generic/QueryFilesNumber.aspx?id=" + m_idTaberna  + "&provincia=" + m_codeProvincia + "&type=" + m_typeData + "&typefile=H";
					else
						strUrl = "http://www.publi-server.example/scripts/generic/QueryFilesNumber.aspx?id=" + m_idTaberna  + "&provincia=" + m_codeProvincia + "&type=" + m_typeData;
		        	HttpGet httpGet = new HttpGet(strUrl);

		    	    DefaultHttpClient httpClient = new DefaultHttpClient();
		    	    HttpResponse response = httpClient.execute(httpGet);
				    Reader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			        char[] buf = new char[1000];
	
				    // charsRead starts at 0, so the first pass appends nothing; the loop ends when
				    // read returns -1 at end of stream.
				    for (int charsRead = 0; charsRead >= 0; charsRead = in.read(buf)) {
	        			stringBuilder.append(buf, 0, charsRead);
				    }
				    in.close();
				    httpClient.getConnectionManager().shutdown();
				    Utils.WriteLogCat(Constants.TAG.HTTP_DOWNLOAD_PUBLI, "DownloaderPubliInformation::ObtainCountersAndNameFiles(). Data Received: <*>" + stringBuilder.toString() + "<*>");
				    JSONObject jsonObject = null;
				    String jsonFromXml    =null;
					// The answer may come wrapped in XML; when Utils.JSonResponseFromXML finds no
					// JSON inside, the raw text is parsed as JSON instead.
					jsonFromXml = Utils.JSonResponseFromXML(stringBuilder.toString());
					if(jsonFromXml != null)
						jsonObject = new JSONObject(jsonFromXml);
					else
						jsonObject = new JSONObject(stringBuilder.toString());
					
				    if(jsonObject != null)
				    	bValRet = CountersAndFilesFromJSon(jsonObject);

				}catch(IOException e){
					// IO and JSON failures are logged and give false, so run skips the downloads
					// and only reports completion.
					Utils.WriteLogCat(Constants.TAG.HTTP_DOWNLOAD_PUBLI, "DownloaderPubliInformation::ObtainCountersAndNameFiles(). IOException: " + e.getMessage());
				}catch(JSONException e){
					Utils.WriteLogCat(Constants.TAG.HTTP_DOWNLOAD_PUBLI, "DownloaderPubliInformation::ObtainCountersAndNameFiles(). JSONException: " + e.getMessage());
				}
        		return bValRet;
            }

            
            public boolean ObtainJpgFiles()
            {
            	boolean bValRet = true;
    		   
    			// One Message object is reused for every image; downloaderHandler reads it before
    			// handleMessage returns, because it is called directly.
    			Message msg = new Message();
	            Bundle dataToSend  = new Bundle();
	            dataToSend.putInt(Constants.PUBLICIDAD.DATA_TYPE_INDEX, m_idxToArray);
	            dataToSend.putString(Constants.PUBLICIDAD.DATA_TYPE_EVENT,Constants.PUBLICIDAD.EVENT_IMAGE_RECEIVED);
	            msg.setData(dataToSend);

 			   HttpClient clientHttp = new DefaultHttpClient();
 			   for(int file =0; file < m_num_jpgs; file++)
 			   {
 				   Utils.WriteLogCat(Constants.TAG.HTTP_DOWNLOAD_PUBLI, "DownloaderPubliInformation::ObtainJpgFiles(). File: " + m_arrayJpgFiles[file]);
 				   
 				   try{
 					   String strUrl = "http://www.publi-server.example/Downloads/" + m_codeProvincia +"/" + m_typeData + "/" +m_arrayJpgFiles[file];
 					   URL urlHttp = new URL(strUrl);
 					   HttpGet request = new HttpGet(urlHttp.toURI());
 					   BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
 				    	
 					   HttpResponse response = clientHttp.execute(request);
                       int statusLine = response.getStatusLine().getStatusCode();
             	       if(statusLine==200)
             	       {
     	                	HttpEntity entity = response.getEntity();
     	                	// BufferedHttpEntity reads the whole body into memory before it is
     	                	// decoded.
     	                	BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
     	                	InputStream instream = bufHttpEntity.getContent();
     	                	// BitmapFactory.decodeStream returns null for data it cannot decode;
     	                	// that null is stored, and the gallery then shows the default drawable
     	                	// for that cell.
     	                	m_dataPublicitary[m_idxToArray].SetBitmapElement(BitmapFactory.decodeStream(instream, null, decodeOptions), file);
     	                	m_dataPublicitary[m_idxToArray].IncNumberBitmaps();
	 			   
     	                	downloaderHandler.handleMessage(msg);
             	       }
             	       else
             	    	   Utils.WriteLogCat(Constants.TAG.HTTP_DOWNLOAD_PUBLI, "DownloaderPubliInformation::ObtainJpgFiles(). statusLine Error Code: " + String.valueOf(statusLine));

 				   }catch(MalformedURLException e){
 					   e.getMessage();
 					   Utils.WriteLogCat(Constants.TAG.HTTP_DOWNLOAD_PUBLI, "DownloaderPubliInformation::ObtainJpgFiles(). MalformedURLException: " + e.getMessage());
 				   }catch(Exception e){
 					  e.getMessage();
 					  Utils.WriteLogCat(Constants.TAG.HTTP_DOWNLOAD_PUBLI, "DownloaderPubliInformation::ObtainJpgFiles(). IOException: " + e.getMessage());
 				   }
 			   }
            	return bValRet;
            }
            
            /**
             * Fetches the group's HTML files with a client set to HTTP/1.1 and ISO-8859-1, and
             * reads each body as ISO-8859-1. XHTML 1.0 Transitional pages are trimmed before they
             * are stored; other bodies are stored as they are. Each success increments the string
             * count and sends EVENT_HTML_DATA_RECEIVED. Like the image download, it logs failures,
             * moves on and returns true.
             */
            public boolean ObtainHtmlFiles()
            {
            	boolean bValRet = true;
   			 
     			   Message msg = new Message();
  	               Bundle dataToSend  = new Bundle();
  	               dataToSend.putInt(Constants.PUBLICIDAD.DATA_TYPE_INDEX, m_idxToArray);
  	               dataToSend.putString(Constants.PUBLICIDAD.DATA_TYPE_EVENT,Constants.PUBLICIDAD.EVENT_HTML_DATA_RECEIVED);
  	               msg.setData(dataToSend);

                 SchemeRegistry registry = new SchemeRegistry();
                 registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                 HttpParams params = new BasicHttpParams();
                 HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                 HttpProtocolParams.setContentCharset(params, "iso-8859-1");
                 ClientConnectionManager clientConnManager = new ThreadSafeClientConnManager(params, registry);
                 DefaultHttpClient httpClient = new DefaultHttpClient(clientConnManager,params);

 			   for(int file =0; file < m_num_htmls; file++)
 			   {
 				  try{
 					   Utils.WriteLogCat(Constants.TAG.HTTP_DOWNLOAD_PUBLI, "DownloaderPubliInformation::ObtainHtmlFiles(). File: " + m_arrayHtmlFiles[file]);
 					   String strUrl = "http://www.publi-server.example/Downloads/" + m_codeProvincia +"/" + m_typeData + "/" +m_arrayHtmlFiles[file];
                       HttpGet httpGet = new HttpGet(strUrl);
                       httpGet.setHeader("Accept-Charset", "iso-8859-1, unicode-1-1;q=0.8");
                       HttpResponse response = httpClient.execute(httpGet);

                       StringBuilder stringBuilder = new StringBuilder();
                       Reader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "iso-8859-1"));
                       char[] buf = new char[1000];

                       for (int charsRead = 0; charsRead >= 0; charsRead = in.read(buf))
                         stringBuilder.append(buf, 0, charsRead);

                       //Extraer la información que se necesita parsear

                       String tmpString = stringBuilder.toString();
                       String tmpStringToFind = "-//W3C//DTD XHTML 1.0 Transitional//EN";
	                   // Matched without regard to case on the XHTML doctype text.
	                   if(tmpString.toLowerCase().contains(tmpStringToFind.toLowerCase()))
	                   {
	                     int position = tmpString.indexOf("<head>");
	                     if (position != -1)
	                     {
	                         // Drops everything before "<head>" (doctype and the original html
	                         // tag) and puts a bare "<html>" in front. For example, a page whose
	                         // doctype and <html xmlns=...> come before <head> becomes
	                         // "<html><head>...".
	                         String finalString = "<html>" + tmpString.substring(position);
	                         // Removes only the first "<![CDATA[" (9 characters) and the first
	                         // "]]>" (3 characters), leaving their contents in place.
	                         position = finalString.indexOf("<![CDATA[");
	                         if(position != -1)
	                             finalString = finalString.substring(0, position) + finalString.substring(position+9);
	                         position = finalString.indexOf("]]>");
	                         if(position != -1)
	                        	 finalString = finalString.substring(0, position) + finalString.substring(position+3);
	                         m_dataPublicitary[m_idxToArray].SetStringElement(finalString, file);
	                     }
	                     else
	                    	 m_dataPublicitary[m_idxToArray].SetStringElement(stringBuilder.toString(), file);

	                   } 
	                   else 
	                	   m_dataPublicitary[m_idxToArray].SetStringElement(stringBuilder.toString(), file);

                       m_dataPublicitary[m_idxToArray].IncNumberStrings();
                       downloaderHandler.handleMessage(msg);
 		    	   }catch(MalformedURLException e){
 					   e.getMessage();
 					   Utils.WriteLogCat(Constants.TAG.HTTP_DOWNLOAD_PUBLI, "DownloaderPubliInformation::ObtainHtmlFiles(). MalformedURLException: " + e.getMessage());
 				   }catch(Exception e){
 					  e.getMessage();
 					  Utils.WriteLogCat(Constants.TAG.HTTP_DOWNLOAD_PUBLI, "DownloaderPubliInformation::ObtainHtmlFiles(). Exception: " + e.getMessage());
 				   }
 			   }
            	return bValRet;
            }
           
            /**
             * Reads num_jpg, num_html and the results array. When there are images,
             * results[0].jpg_components lists them and the HTML list is in the next element; with
             * no images, the HTML list is in results[0]. For example, num_jpg 2 and num_html 1
             * read two names from results[0] and one from results[1]. Returns false when both
             * counts are 0. After an exception it returns whatever was reached, which can be true
             * if the image names were already read.
             */
            public boolean CountersAndFilesFromJSon(JSONObject _jsonObject)
            {
            	boolean bValRet = false;
           	  try{
            		 if (_jsonObject != null)
		    		 {
            			 JSONArray jsonArray = null;

    	                 m_num_jpgs = _jsonObject.getInt("num_jpg");
    	                 m_num_htmls = _jsonObject.getInt("num_html");
    	                 if((m_num_htmls > 0) || (m_num_jpgs > 0))
    	                 {
    	                	 
    			             int idxArray = 0;

    	                	 jsonArray = (JSONArray)_jsonObject.get("results");
    	                	 if( m_num_jpgs > 0 )
    	                	 {
		    	                  m_arrayJpgFiles = new String[m_num_jpgs];
		    	                  if(m_arrayJpgFiles != null )
		    	                  {
		    	                 	JSONArray arrayJPG = jsonArray.getJSONObject(idxArray).getJSONArray("jpg_components");
		    	                    for(int file=0;file < m_num_jpgs;file++)
		    	                    	m_arrayJpgFiles[file] = arrayJPG.getJSONObject(file).getString("file_name");

		    	                    idxArray++;
		    	                    bValRet = true;
		    	                  }
    	                	   }
    	                	   if( m_num_htmls > 0 )
    	                	   {
		    	                  m_arrayHtmlFiles = new String[m_num_htmls];
		    	                  if(m_arrayHtmlFiles != null )
		    	                  {
		    	                 	JSONArray arrayJPG = jsonArray.getJSONObject(idxArray).getJSONArray("html_components");
		    	                    for(int file=0;file < m_num_htmls;file++)
		    	                    	m_arrayHtmlFiles[file] = arrayJPG.getJSONObject(file).getString("file_name");
		    	                    bValRet = true;
		    	                  }
    	                	   }
    	                 }
		    		 }
		    	 }catch (Exception ex){  
		    		 Log.e("Exception_ERROR onCounterPintxosReceived(): ", ex.getMessage());  
		    	 }  
            	return bValRet;
            }
        }
    }
    
     /**
      * Shows a notice when today falls inside the closure period. Dates are compared as integers
      * built as year*10000 + month*100 + day, so numeric order matches calendar order.
      */
     private void MostrarMensajePeriodos(String strPeriodos) {
        int numericDateHoy = 0;
        String strInfo;

        // strPeriodos holds two dates as yyyyMMddyyyyMMdd (from, to)
        if( strPeriodos != null && (strPeriodos.length() >= 16))
        {
            Calendar dateHoy = Calendar.getInstance();
            numericDateHoy = (dateHoy.get(Calendar.YEAR) * 10000  + (dateHoy.get(Calendar.MONTH)+1)  * 100 + dateHoy.get(Calendar.DAY_OF_MONTH));

            int numericDateFrom = Integer.valueOf(strPeriodos.substring(0,8));
            int numericDateTo = Integer.valueOf(strPeriodos.substring(8));

            // Both ends are inclusive. A period that starts and ends on the same day gives the
            // "closed today" text.
            if (numericDateHoy >= numericDateFrom && numericDateHoy <= numericDateTo) {
                if (numericDateFrom == numericDateTo)
                {
                    strInfo = "El local permanecerá cerrado durante el día de hoy. Disculpen las molestias";
                }else{
                    // The months come from positions 4-5 of each date. The first month name is
                    // written only when the two months differ, giving "desde el 3 al 9 de <month>"
                    // within one month and "desde el 28 de <month> al 2 de <month>" across two.
                    int mesFrom = Integer.valueOf(strPeriodos.substring(4,6));
                    int mesTo   = Integer.valueOf(strPeriodos.substring(12,14));

                    strInfo = "El local permanecerá cerrado desde el " + Integer.valueOf(strPeriodos.substring(6, 8));
                    if (mesFrom != mesTo)
                        strInfo += " de " + getNombreMes(mesFrom);
                     // Parsing the day to an int drops its leading zero, so "05" prints as 5.
                     strInfo += " al " + String.valueOf(Integer.valueOf(strPeriodos.substring(14))) +  " de " + getNombreMes(mesTo) +". Disculpen las molestias" ;
                }
                // Sent as ERROR_MESSAGE, which dlgHandler shows as a plain dialog titled
                // "Información".
                Message msg = new Message();
                Bundle dataToSend  = new Bundle();
                dataToSend.putInt("TYPE_MESSAGE",ERROR_MESSAGE);
                dataToSend.putString("DLG_TITLE", "Información");
                dataToSend.putString("DLG_MESSAGE", strInfo);
                msg.setData(dataToSend);
                dlgHandler.handleMessage(msg);
            }
        }
    }

     /**
      * Month 1 to 12 gives its Spanish name; any other value gives "".
      */
     private String getNombreMes(int _mes){
        String strRetVal = "";

        switch(_mes){
            case 1:  strRetVal = "Enero";      break;
            case 2:  strRetVal = "Febrero";    break;
            case 3:  strRetVal = "Marzo";      break;
            case 4:  strRetVal = "Abril";      break;
            case 5:  strRetVal = "Mayo";       break;
            case 6:  strRetVal = "Junio";      break;
            case 7:  strRetVal = "Julio";      break;
            case 8:  strRetVal = "Agosto";     break;
            case 9:  strRetVal = "Septiembre"; break;
            case 10: strRetVal = "Octubre";    break;
            case 11: strRetVal = "Noviembre";  break;
            case 12: strRetVal = "Diciembre";  break;
        }
        return strRetVal;
    }


    /**
     * Splits the layout height left after the action bar, using integer division at each step. For
     * 700 px available: the photo gets 700/10*4 = 280, the shadow 280/7*2 = 80, the list
     * (700-280)/9*7 = 46*7 = 322, and the gallery takes the rest, 700-280-322 = 98.
     */
    private void redrawControls( int _heightLayout, int _widthLayout){

        RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.layoutPubliGeneralPpal);

        int heightLayout = _heightLayout;
        int heightActionBar = 0;
        ActionBar actBar = (ActionBar)findViewById(R.id.actionbar);
        if(actBar != null)
        {
            // Uses the action bar's declared layout height, not its measured height.
            heightActionBar = actBar.getLayoutParams().height;
            heightLayout -= heightActionBar;
        }

        int heightImageTaberna = 0;
        ImageView imageTaberna = (ImageView)findViewById(R.id.imagenTaberna);
        if(imageTaberna != null)
        {
            ViewGroup.LayoutParams paramsView = imageTaberna.getLayoutParams();
            heightImageTaberna =  (heightLayout/10) * 4;
            paramsView.height = heightImageTaberna;
            imageTaberna.setLayoutParams(paramsView);
        }

        TextView txtShadow = (TextView)findViewById(R.id.shadowTaberna);
        if(txtShadow != null)
        {
            ViewGroup.LayoutParams paramsView = txtShadow.getLayoutParams();
            paramsView.height = ((heightImageTaberna/7)*2);
            txtShadow.setLayoutParams(paramsView);
        }

        // Extra-high density screens get larger name and address text.
        if (ReviewCriteria.DensityScreen == Constants.SCREENDENSITY.EXTRAHIGH )
        {
            TextView txtNombre = (TextView)findViewById(R.id.txtTabernaName);
            if(txtNombre != null)
                txtNombre.setTextSize(26);

            TextView txtAddress = (TextView)findViewById(R.id.txtTabernaAddress);
            if(txtAddress != null)
                txtAddress.setTextSize(16);
        }

        int heightListItemsMenu = 0;
        ListView listViewItemsMenu = (ListView)findViewById(android.R.id.list);
        if(listViewItemsMenu != null)
        {
            ViewGroup.LayoutParams paramsView = listViewItemsMenu.getLayoutParams();
            heightListItemsMenu =  ((heightLayout - heightImageTaberna)/9) * 7;
            paramsView.height = heightListItemsMenu;
            listViewItemsMenu.setLayoutParams(paramsView);
        }


        Gallery galleryPintxos = (Gallery) findViewById(R.id.galleryPintxos);
        if(galleryPintxos != null)
        {
            ViewGroup.LayoutParams paramsView = galleryPintxos.getLayoutParams();
            paramsView.height = (heightLayout - heightImageTaberna - heightListItemsMenu);
            galleryPintxos.setLayoutParams(paramsView);
        }

        relativeLayout.invalidate();

    }


    /**
     * Called back by the favourites action bar button with that button's bundle; only
     * SUB_OR_ADD_MIS_FAVORITOS is handled.
     */
    @Override
    public void ExecuteAction(int _typeAction, Bundle dataAction)
    {
        switch(_typeAction)
        {
            case  SUB_OR_ADD_MIS_FAVORITOS:
                SubOrAddMisFavoritos(dataAction); break;
            default : break;
        }
    }

    /**
     * Adds or removes the current local in favourites, with today's date as year*10000 + month*100
     * + day, and then shows the result in a dialog. On success it reads the database again to pick
     * the icon, and swaps the button on the UI thread.
     */
    public void SubOrAddMisFavoritos(Bundle dataAction)
    {
		if(m_currentTaberna != null)
		{
			Boolean bAddFavorit = dataAction.getBoolean("ADD_IN_FAVORITOS");

			Element_FAVORITO elemFavorito = new Element_FAVORITO();
			if(elemFavorito != null)
			{
				Boolean bResultFromDb = false;
				Calendar dateHoy = Calendar.getInstance();
				int datehoyDb = (dateHoy.get(Calendar.YEAR) * 10000  + (dateHoy.get(Calendar.MONTH)+1)  * 100 + dateHoy.get(Calendar.DAY_OF_MONTH));
				
                Message msg = new Message();
                Bundle dataToSend  = new Bundle();
                dataToSend.putInt("TYPE_MESSAGE",ERROR_MESSAGE);
                dataToSend.putString("DLG_TITLE", "Mis Favoritos");

				
				elemFavorito.setIdTaberna(m_currentTaberna.getID());
				elemFavorito.setIdProvincia(m_currentTaberna.getProvincia());
				elemFavorito.setIdMunicipio(m_currentTaberna.getMunicipio());
				elemFavorito.setNameTaberna(m_currentTaberna.getName());
				elemFavorito.setAddressTaberna(m_currentTaberna.getDirection());
				elemFavorito.setAddDate(datehoyDb);

				if(bAddFavorit)
				{
					bResultFromDb = ResultsListFavoritos.AddToMyFavorits(m_context, elemFavorito);
					dataToSend.putString("DLG_MESSAGE", "El local ha sido añadido a tus Favoritos");
					// Flips the flag in the caller's own bundle, so the same bundle asks for the
					// opposite operation next time.
					dataAction.putBoolean("ADD_IN_FAVORITOS", false);	
				}else{
					bResultFromDb = ResultsListFavoritos.SubToMyFavorits(m_context, elemFavorito);
					dataToSend.putString("DLG_MESSAGE", "El local ha sido eliminado de tus Favoritos");
					dataAction.putBoolean("ADD_IN_FAVORITOS", true);	
				}

				if (bResultFromDb)
				{
					ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
					if(actionBar != null)
					{
						// The icon follows what the database holds after the operation, not what
						// was requested.
						Boolean bShowAdd = true;
						FavoritosDB databaseFavoritos = new FavoritosDB(m_context, Constants.DATABASES.DB_FAVORITOS, null, 1);
						if(databaseFavoritos != null)
						{
							if(databaseFavoritos.existsRegister(m_currentTaberna.getID()))
								bShowAdd = false;
							databaseFavoritos.Close();
						}
						ChangeFavoritsIconAction runnableChanger = new ChangeFavoritsIconAction(bShowAdd, actionBar, this);
						runOnUiThread(runnableChanger);
					}
				}
				else
					dataToSend.putString("DLG_MESSAGE", "Error accediendo a Favoritos. Acción cancelada.");

				msg.setData(dataToSend);
	            dlgHandler.handleMessage(msg);	            
			}
	    }
    }
    
    /**
     * Replaces the favourites button with one whose icon and intent match the new state: bAddShow
     * true means the local is not a favourite, so the add icon is shown and the intent asks to
     * add. The constructor casts callBackActions to PubliGeneral, so it only accepts this
     * activity.
     */
    private static class ChangeFavoritsIconAction implements Runnable {
    	private final Boolean 			bAddShow;
    	private final ActionBar 		actionBar;
    	private final ICallBackActions callBackActions;
    	private final PubliGeneral 		activityPubli;
        
    	ChangeFavoritsIconAction(Boolean bAddShow, ActionBar actionBar, ICallBackActions callBackActions) 
    	{
            this.bAddShow = bAddShow;
            this.actionBar = actionBar;
            this.callBackActions = callBackActions;
            activityPubli = (PubliGeneral)callBackActions;
        }

        public void run() {
        	if(actionBar != null)
        	{
	    	    // Index 2 is where AddTabernaActions placed the favourites button; the new one
	    	    // goes back into the same place.
	    	    actionBar.removeActionAt(2);
		    	PubliGeneral.m_actionBtnFavoritos = new ActionBar.IntentAction(activityPubli, PubliGeneral.createIntentMisFavoritos(activityPubli, !bAddShow),
		    			bAddShow.booleanValue() ? R.drawable.favorito_add : R.drawable.favorito_sub);
	            ((ActionBar.IntentAction) PubliGeneral.m_actionBtnFavoritos).setCallBackActions(callBackActions);
	            actionBar.addAction(PubliGeneral.m_actionBtnFavoritos,2);
	            actionBar.postInvalidate();
        	}
        }
    }
}
