/*
 * Runs the app's home screen. It builds four main menu buttons and five secondary buttons, works
 * out which province and municipality to show from saved location settings, first-use defaults or
 * a position fix, and then asks DataAccess asynchronously for that area's venues. The JSON reply
 * fills the shared static list m_locals and the GlobalVars lookup lists, then triggers push
 * registration, a header refresh and download and caching of the advertising image. Static fields
 * such as m_strProvincia, m_strNewProvincia and m_waitingForData are shared with other screens
 * through static methods like receiveExternaData, GetSelection and GetTabernaFromId, and onResume
 * refetches when the "new" area differs from the current one. Menu actions go ahead only once
 * ContinueExecution finds the status field in the right state.
 */
package org.renrero.gastepote;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResponseQueryListener so DataAccess can deliver the server reply to
 * onResponseQueryReceived, and DownloaderImagesListener so downloaded images arrive at
 * onResponseDownloadedBitmap.
 */
public class ReviewCriteria extends Activity implements ResponseQueryListener, DownloaderImagesListener
{
	
    /**
     * Created by InitializePositionManagement; static so the static receiveExternaData can start a
     * new position search without an instance.
     */
    public static LocationUtilities m_locUtilities = null;						// Management location
    /**
     * Copied from the caller's bundle in receiveExternaData and forwarded in the position message;
     * uiHandler saves the location configuration only when this flag is true.
     */
    private static boolean m_bSaveLocationChanges = false;
    /**
     * Callback handed to searchCurrentPosition; built in InitializePositionManagement, and its
     * gotLocation drives the data fetch once a position or a failure is known.
     */
    public static CurrentLocation.LocationResult m_locationResult = null;		// Object to store address and provincia info from current location
	public static ImagesDB m_dbImgs = null;										// Bases de Datos de Imagenes de los locales
	/**
	 * Venues of the last query, shared with other screens: cleared at the start of every reply,
	 * refilled by LoadDataFromquery, and read or filtered by GetSelection and GetTabernaFromId.
	 */
	public static ArrayList<Taberna> m_locals = new ArrayList<Taberna>();		// Lista de locales como resultado

	/**
	 * Created lazily by ObtenerSeleccionTabernas and then reused; while it is null, DownloadHeader
	 * and obtainPublicitaryImage skip their downloads.
	 */
	private static DataAccess dataPPote = null; 								// Acceso a los datos del servidor
	/**
	 * True from an accepted async request until its reply is handled; it blocks new requests,
	 * makes GetTabernaFromId return null, ignores taps on the advert and defers the push
	 * notification intent.
	 */
	private static boolean m_waitingForData = false;							// Indica que se esta esperando la obtención de resultados
	
	/**
	 * Current province code; while it is null onCreate starts a position search instead of loading
	 * data, and most file names for cached images are built from it.
	 */
	public static String m_strProvincia = null;									// Provincia de GastePOTE seleccionada
    public static String m_strPostalCode = null;								// Strings con el código postal
	/**
	 * Target province; receiveExternaData sets it on a manual change, onResume adopts it when it
	 * differs from m_strProvincia, and each successful reply resets it to the current one.
	 */
	private	static String m_strNewProvincia = null;								// En el caso de cambio de provincia
	/**
	 * Target municipio, compared with m_nMunicipio in onResume just like the province pair; -1
	 * until an area is chosen.
	 */
	private static int m_nNewMunicipio = -1;									// En el caso de cambio de municipio
    /**
     * Set by uiHandler from the position message; it and the longitude are used only by the "near"
     * query and are null when the message carried no coordinates, since Bundle.getString returns
     * null for a missing key.
     */
    private static String m_strLatitudeLocation = "";							// Latitud de la ubicacion actual
    private static String m_strLongitudeLocation = "";							// Longitud de la ubicacion actual
    /**
     * One of the Constants.POSITIONING_ACTION codes, -1 until known; it selects the province,
     * municipio or near-position query and decides how a position fix is handled.
     */
    static int m_codeLocationAction = -1;										// Indica que accion de actualizacion de posicion tomamos
    /**
     * Parsed from the first four characters of a push message, or -1 when they are not numeric;
     * values of zero or less disable the "go to local" button.
     */
    static int m_tabernaIdToExternalMessage = 0;								// Identificador de taberna que normalmente recibimos de mensajes PUSH y hay que mostrar, al "pinchar"
    static int SizeScreen = 0;													// Size of screen
    static int DensityScreen = 0;												// Density of screen
    public static int SizeHeightScreen = 0;
	/**
	 * Holds Constants.STATUS_APP values: onCreate sets it to obtaining position,
	 * ObtenerSeleccionTabernas to obtaining data, and a successful reply to downloaded;
	 * ContinueExecution gates every menu action on it.
	 */
	private static int m_statusApp = 0;											// Status of app:  0=Not Initialized, 1= Getting Position, 2=Waiting for Data, 3=Executing Actions
    
	// Constantes con Provincia y Municipio donde iniciar la Aplicación
	private final String PROVINCIA_INICIAL = "01";								// Valor Inicial para la Provincia
	/**
	 * Together with PROVINCIA_INICIAL, the area used on first launch and whenever positioning
	 * fails; municipio 0 means the whole province.
	 */
	private final int MUNICIPIO_INICIAL = 0;									// Valor Inicial para el Municipio
	
	/**
	 * Order matters here: screen metrics and menu first, then position management, then the choice
	 * of area; if no area can be fixed yet, data loading waits for the location callback, and
	 * otherwise it starts at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Stays true when the area is already known and data can be requested now; set false when
		// the request must wait for a position fix.
		boolean bObtenerDatosFromSavedData = true;
		super.onCreate(savedInstanceState);
		SizeScreen = Utils.getScreenSize(getApplicationContext());
    	DensityScreen = Utils.getScreenDensity(this);
    	m_contextApp = this;
		
		// Starting in the obtaining-position state makes ContinueExecution show a "please wait"
		// dialog for any tap until ObtenerSeleccionTabernas moves the state on.
		m_statusApp = Constants.STATUS_APP.OBTAINING_POSITION;
        Utils.DeactivateLog();																		// Desactivar log para version final
		GlobalVars.g_CodeProvinciaEventos = "00";													// Reiniciar la provincia de informacion de ultimos eventos
        intentFromNotification = null;
        progressDialog = null;
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView(R.layout.review_criteria);
        m_thisContext = this;
        
        // Fill the options for main menu
        boolean bProgressScreen = createMainMenuOptions();
        if (bProgressScreen)
        	bProgressScreen = BuildButtonsMainOptions(this);
		if (bProgressScreen)
			PrepareSecondaryButtons(this);
		
		// Inicializar datos de posicionamiento
        if (InitializePositionManagement(m_thisContext)) {
        	ActivityConfigLocalizer.setIntanceReviewCriteria(this);
        	ActivityConfigLocalizer.setLocationUtilities(m_locUtilities);
    		// On later launches the saved mode decides the area; the selected-province and
    		// near-position modes leave m_strProvincia as it is, which is null in a fresh process
    		// and so leads to a position search below.
    		if (m_locUtilities.firstUseApplication() == false) {
    			m_codeLocationAction = m_locUtilities.getModeLocation();
    			if ((m_codeLocationAction != Constants.POSITIONING_ACTION.SEARCH_SELECTED_PROVINCIA) && 
    				(m_codeLocationAction != Constants.POSITIONING_ACTION.SEARCH_LOCATION_PROXIMOS)) {
    					switch (m_codeLocationAction) {
    					// Province mode queries the whole province, so the municipio read from
    					// storage is overwritten with 0 before being copied to the "new" value.
    					case Constants.POSITIONING_ACTION.SEARCH_LOCATION_PROVINCIA:
    						m_strProvincia = m_locUtilities.getCurrentCodeProvincia();
    						m_nMunicipio = m_locUtilities.getCurrentCodeMunicipio();
    						m_strNewProvincia = m_strProvincia;
    						m_nMunicipio = 0;
    						m_nNewMunicipio = m_nMunicipio;
    						break;
    					// Municipio mode keeps the saved municipio and postal code, so the query
    					// is narrowed to that municipio.
    					case Constants.POSITIONING_ACTION.SEARCH_LOCATION_MUNICIPIO:
    						m_strProvincia = m_locUtilities.getCurrentCodeProvincia();
    						m_strPostalCode = m_locUtilities.getCurrentCodePostal();
    						m_nMunicipio = m_locUtilities.getCurrentCodeMunicipio();
    						m_strNewProvincia = m_strProvincia;
    						m_nNewMunicipio = m_nMunicipio;
    						break;
    					// Any other saved mode clears the area, which forces the position search
    					// below.
    					default:
    						m_strProvincia = null;
    						m_nMunicipio = -1;
    					}
    			}
    		}
    		else {
    			// Tenemos por defecto la 01 cuando se inicializa la aplicación por primera vez
    			m_strProvincia = PROVINCIA_INICIAL;
    			m_nMunicipio = MUNICIPIO_INICIAL;
    			
    			// Save Current Configuration
    			m_locUtilities.setCurrentCodeProvincia(m_strProvincia);
    			m_locUtilities.setCurrentCodeMunicipio(m_nMunicipio);
    			m_locUtilities.saveCurrentConfiguration();
    			// First Use
    			m_locUtilities.setModeLocation(Constants.POSITIONING_ACTION.SEARCH_LOCATION_PROVINCIA);			// "To have" initializate
    			m_strNewProvincia = m_strProvincia;
    			m_nNewMunicipio = m_nMunicipio;
    			bObtenerDatosFromSavedData = true;
    		}
    		
        	// Still no province: ask for a position, and let the callback fetch the data through
        	// uiHandler instead of loading here.
        	if (m_strProvincia == null) {
        		bObtenerDatosFromSavedData = false;
        		// False when no positioning method could be started; the app then falls back to
        		// the default area and loads its data immediately.
        		Boolean bResult = m_locUtilities.searchCurrentPosition(m_locationResult);
        		if (bResult == false) {
        			showDlgError("Imposible Posicionarse", "Puede que no estén activas ninguna de las funciones de posicionamiento. La aplicación seleccionará una provincia por defecto.");
        			
        			// Dato por defecto
        			m_codeLocationAction = Constants.POSITIONING_ACTION.SEARCH_LOCATION_PROVINCIA;
        	        m_strProvincia = PROVINCIA_INICIAL;
        	        m_nMunicipio = MUNICIPIO_INICIAL;
        	        m_strNewProvincia = m_strProvincia;
        	        m_nNewMunicipio = m_nMunicipio;
        	        
        			// Save Current Configuration
        			m_locUtilities.setCurrentCodeProvincia(m_strProvincia);
        			m_locUtilities.setCurrentCodeMunicipio(m_nMunicipio);
        			m_locUtilities.saveCurrentConfiguration();
        			// First Use
        			m_locUtilities.setModeLocation(Constants.POSITIONING_ACTION.SEARCH_LOCATION_PROVINCIA);			// "To have" initializate
        			
        			bObtenerDatosFromSavedData = true;
        		}
        	}
        }
        
        // Obtener datos sobre bares y ofertas segun la provincia
    	if (bObtenerDatosFromSavedData) {
    		// ShowTitleScreen calls equals on m_strProvincia, which is safe here because every
    		// path that leaves this flag true has set a province.
    		ShowTitleScreen();

    		// Imagenes si existen
    		Bitmap bmpPortada = ExistPublicitaryImage(this, m_strProvincia);
			if (bmpPortada != null)
				runOnUiThread(changePublicitaryImage);

	    	// The flag is static and may survive from an earlier instance in the same process;
	    	// clearing it lets ObtenerSeleccionTabernas send the request instead of skipping it.
	    	m_waitingForData = false;
	    	ObtenerSeleccionTabernas();
    	}

    	// Redefine buttons and linear layout
    	final RelativeLayout relative_layout = (RelativeLayout)findViewById(R.id.layoutReviewCriteria);
    	// Sizes depend on the measured layout, which is known only after the first layout pass;
    	// the listener removes itself so redrawButtons runs once.
    	ViewTreeObserver observer = relative_layout.getViewTreeObserver();
    	observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
    		@Override
    		public void onGlobalLayout() {
    			int heightLayout = relative_layout.getHeight();
    			int widthLayout = relative_layout.getWidth();
    			redrawButtons(heightLayout, widthLayout);
    			// Remove GlobalLayout listener
    			// if using Api level 16 to get support of JellyBean, change method of removing listener
    			ViewTreeObserver obs = relative_layout.getViewTreeObserver();
				obs.removeGlobalOnLayoutListener(this);
    		}
    	});
		
		// Cargar imagen de publicidad
		if (m_strProvincia == null) {
			Bitmap bmpPubliImg = ExistPublicitaryImage(this, m_strProvincia);
			if (bmpPubliImg != null) {
				ImageView imgView = (ImageView) findViewById(R.id.imageScreen);
				if (imgView != null) {
					imgView.setImageBitmap(bmpPubliImg);
   	 				imgView.setScaleType(ImageView.ScaleType.FIT_XY);
   	 				imgView.setAdjustViewBounds(false);
	        	}
			}
		}

		// Configurar el listener para la imagen de publicidad
		m_imgPortada = (ImageView) findViewById(R.id.imageScreen);
		if (m_imgPortada != null) {
			m_imgPortada.setClickable(true);
			m_imgPortada.setOnClickListener(new View.OnClickListener() {
           	 	public void onClick(View v) {
           	 		if ((m_idLocalPubliImg > 0) && (isWaitingForResults() == false)) {
           	 			Intent intentFromPortada = new Intent(m_contextApp, PubliGeneral.class);
            			Bundle extras = new Bundle();
            			extras.putInt("ACCESS_DIRECT_TO_ID", m_idLocalPubliImg);
            			extras.putBoolean("FROM_PUSH_MESSAGE", false);
            			intentFromPortada.putExtras(extras);
                		startActivity(intentFromPortada);
           	 		}
        		}
        	});
		}
		
    	// Registrar Hash del usuario: solo se realizará una vez para cada móvil
        Bundle extras = getIntent().getExtras();
 		if (extras != null)
 			ShowMessage(extras);
 		else
			if (bObtenerDatosFromSavedData)
				RegisterForPushMessages(m_strProvincia);
        
        // Comprobar si existe cache en memoria para imagenes y crearla si no lo esta aun
        CheckCacheImgs();
	}
	
	/**
	 * Stores the user hash if there is none yet, then registers for push messages for the given
	 * province.
	 */
	private void RegisterForPushMessages(String strProvincia) {
		HashUser(this);
		registerGCM(strProvincia);
	}
	
	/**
	 * Picks the bundled header image for the two provinces that have their own artwork and the
	 * generic one otherwise; it needs a non-null m_strProvincia, since equals is called on it.
	 */
	private void ShowTitleScreen() {
		ImageView headerScreen = (ImageView) findViewById(R.id.headerScreen);
		if (headerScreen != null) {
			if (m_strProvincia.equals(Constants.PROVINCIAS.BILBAO))
				headerScreen.setImageResource(R.drawable.titulo48);
			else if (m_strProvincia.equals(Constants.PROVINCIAS.SAN_SEBASTIAN))
				headerScreen.setImageResource(R.drawable.titulo20);
			else
				headerScreen.setImageResource(R.drawable.titulo);
		}
	}
	
	/**
	 * Returns at once for a null or empty province; it registers again whenever no registration id
	 * exists or the province differs from the one stored at the last registration.
	 */
	public void registerGCM(String strProvincia)
    {
		if (strProvincia == null || strProvincia.length() == 0)
			return;
		try {
	        // Check if the device has the proper dependencies & Make sure the manifest was properly set 
	        GCMRegistrar.checkDevice(this);
	        GCMRegistrar.checkManifest(this);		
	        
	        // Get the registration ID if there is any 
	        final String regId = GCMRegistrar.getRegistrationId(this);
			                     
	        // isCorrectProvincia runs first and stores the new province as a side effect; for
	        // example, a stored province of 48 and a new one of 20 saves 20, returns false and
	        // re-registers.
	        if (isCorrectProvincia(strProvincia) && !regId.equals("")){                   
	               // already registered, skip registration
	               Log.v("GastePOTE", "App ya registrada a GCM");
	        } else {                   
	               // not registered in the server before so register
	               GCMIntentService.setProvincia(strProvincia);
	               GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
	        }
		}
		catch (UnsupportedOperationException uoe) {
				// checkDevice throws UnsupportedOperationException on a device without push
				// support; that case is only logged and the app carries on.
				Log.v("GastePOTE", "App no soporta GCM");
		}
    }
	
	/**
	 * Compares the province with the "gcm_provincia" preference, ignoring case; it returns true
	 * only on a match, and otherwise stores the new value before returning false.
	 */
	public Boolean isCorrectProvincia(String _provincia) {
		Boolean bValRet = true;
		SharedPreferences appSharedPrefs = getSharedPreferences(Constants.APPLICATION.APP_SHARED_PREFS, MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
		String strProvincia = appSharedPrefs.getString("gcm_provincia", "");
		if ((strProvincia == null) || (strProvincia.length() == 0)) {
			bValRet = false;
			prefsEditor.putString("gcm_provincia", _provincia);
			prefsEditor.commit();
		}
		else if (strProvincia.equalsIgnoreCase(_provincia)) {  // Ya hemos guardado el valor de la provincia
			bValRet = true;
		}
		else {
			bValRet = false;
			prefsEditor.putString("gcm_provincia", _provincia);
			prefsEditor.commit();
		}
		return bValRet;
	}

	/**
	 * Splits a push text into an optional four-digit venue id and the message; when
	 * Utils.isInteger accepts the first four characters, "0123Oferta" becomes id 123 and the text
	 * "Oferta", and messages shorter than four characters are shown whole.
	 */
	void ShowMessage(Bundle dataMessage) {
 		String message = dataMessage.getString("MSG_CONTENT");
 		if (message != null) {
 			// Los 4 primeros caracteres del mensaje pueden ser el ID de taberna
 			String strTabernaId = message.length() < 4 ? "" : message.substring(0,4); 
 			m_tabernaIdToExternalMessage = -1;
 			String strMessage;
 			if (Utils.isInteger(strTabernaId)) {
 				m_tabernaIdToExternalMessage = Integer.parseInt(strTabernaId);
 				strMessage 				= message.substring(4);
 			}
 			else {
 				strMessage = message;
 			}
 			g_dlgPushNotif = new DlgPushNotification(this, strMessage, false);
 			if (g_dlgPushNotif != null) {
 				try {
 					g_dlgPushNotif.requestWindowFeature(Window.FEATURE_NO_TITLE);
					g_dlgPushNotif.setContentView(R.layout.dlg_pushnotification);
		 			Button btnGoToLocal = (Button) g_dlgPushNotif.findViewById(R.id.btnGoToLocal);
					btnGoToLocal.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							g_dlgPushNotif.dismiss();
							g_dlgPushNotif = null;
							// Opens PubliGeneral for the pushed venue; while a query is in flight
							// the intent is kept in intentFromNotification, and
							// onResponseQueryReceived starts it once the venues have loaded.
							intentFromNotification = new Intent(m_thisContext, PubliGeneral.class);
							Bundle extras = new Bundle();
							extras.putInt("ACCESS_DIRECT_TO_ID", m_tabernaIdToExternalMessage);
							extras.putBoolean("FROM_PUSH_MESSAGE", true);
							intentFromNotification.putExtras(extras);
							// While the data are on their way the response starts it.
							if (!m_waitingForData) {
								startActivity(intentFromNotification);
								intentFromNotification = null;
							}
						}
					});
					// There is no venue to open when the id is -1 or 0, so the button is disabled.
					if (m_tabernaIdToExternalMessage <= 0)
						btnGoToLocal.setEnabled(false);
					else
						btnGoToLocal.setEnabled(true);
		 			Button btnExit = (Button) g_dlgPushNotif.findViewById(R.id.btnExit);
					// Leaving from the notification dialog closes it and finishes the home screen
					// as well.
					btnExit.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (g_dlgPushNotif != null) {
								g_dlgPushNotif.dismiss();
								g_dlgPushNotif = null;
							}
							finish();
						}
					});
				}
 				catch (Exception e) {
 					e.getMessage();
 				}
			}
 			g_dlgPushNotif.show();
 		}
 		// The extras are cleared after use, the intent's too, so a recreated home does not show
 		// the message again.
 		if (dataMessage != null)
 			dataMessage.clear();
 		getIntent().replaceExtras((Bundle) null);
	}

	/**
	 * Derives every height from the measured layout; for a 1080x1920 layout the header is 1080/6 =
	 * 180, the advert 1920/2 - 180 = 780, and each button is 192 tall, with the secondary buttons
	 * 216 wide.
	 */
	private void redrawButtons(int heightLayout, int widthLayout) {
		RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.layoutReviewCriteria);
		// El alto de la cabecera es una sexta parte del ancho
		int heightHeader = widthLayout / 6;
		// Medios alto de la pantalla excepto el alto de la cabecera
		int heightFront = (heightLayout / 2) - heightHeader;
		// Header Screen, Image Screen and relative layout
		ImageView imageHeader = (ImageView) findViewById(R.id.headerScreen);
    	if (imageHeader != null) { 
	    	ViewGroup.LayoutParams paramsView = imageHeader.getLayoutParams();
	    	paramsView.height = heightHeader;
	    	imageHeader.setLayoutParams(paramsView);
    	}
		ImageView imageScreen = (ImageView) findViewById(R.id.imageScreen);
    	if (imageScreen != null) { 
	    	ViewGroup.LayoutParams paramsView = imageScreen.getLayoutParams();
	    	paramsView.height = heightFront;
	    	imageScreen.setLayoutParams(paramsView);
    	}
		// Main options
		View layoutToWork = findViewById(R.id.btnShowBares);
    	if (layoutToWork != null) { 
	    	ViewGroup.LayoutParams paramsView = layoutToWork.getLayoutParams();
	    	// Each of the four main options takes a tenth of the layout height.
	    	paramsView.height = heightLayout / 10;
	    	layoutToWork.setLayoutParams(paramsView);
    	}
    	layoutToWork = findViewById(R.id.btnShowRestaurantes);
    	if (layoutToWork != null) {
	    	ViewGroup.LayoutParams paramsView = layoutToWork.getLayoutParams();
	    	paramsView.height = heightLayout / 10;
	    	layoutToWork.setLayoutParams(paramsView);
    	}
    	layoutToWork = findViewById(R.id.btnShowHoteles);
    	if (layoutToWork != null) {
	    	ViewGroup.LayoutParams paramsView = layoutToWork.getLayoutParams();
	    	paramsView.height = heightLayout / 10;
	    	layoutToWork.setLayoutParams(paramsView);
    	}
    	layoutToWork = findViewById(R.id.btnShowOfertas);
    	if (layoutToWork != null) {
	    	ViewGroup.LayoutParams paramsView = layoutToWork.getLayoutParams();
	    	paramsView.height = heightLayout / 10;
	    	layoutToWork.setLayoutParams(paramsView);
    	}
    	// Secondary options
    	Button btnEvents = (Button)findViewById(R.id.btnEvents);
    	if (btnEvents != null) {
	    	ViewGroup.LayoutParams paramsView = btnEvents.getLayoutParams();
	    	paramsView.height = heightLayout / 10;
	    	paramsView.width = widthLayout / 5;
	    	btnEvents.setLayoutParams(paramsView);
    	}
    	Button btnTapeo = (Button)findViewById(R.id.btnTapeo);
    	if (btnTapeo != null) {
	    	ViewGroup.LayoutParams paramsView = btnTapeo.getLayoutParams();
	    	paramsView.height = heightLayout / 10;
	    	paramsView.width = widthLayout / 5;
	    	btnTapeo.setLayoutParams(paramsView);
    	}
    	Button btnMapas = (Button)findViewById(R.id.btnMapas);
    	if (btnMapas != null) {
	    	ViewGroup.LayoutParams paramsView = btnMapas.getLayoutParams();
	    	paramsView.height = heightLayout / 10;
	    	paramsView.width = widthLayout / 5;
	    	btnMapas.setLayoutParams(paramsView);
    	}
    	Button btnUbicacion = (Button)findViewById(R.id.btnUbicacion);
    	if (btnUbicacion != null) {
	    	ViewGroup.LayoutParams paramsView = btnUbicacion.getLayoutParams();
	    	paramsView.height = heightLayout / 10;
	    	paramsView.width = widthLayout / 5;
	    	btnUbicacion.setLayoutParams(paramsView);
    	}
    	Button btnInfoGPote = (Button)findViewById(R.id.btnGastePOTE);
    	if (btnInfoGPote != null) {
	    	ViewGroup.LayoutParams paramsView = btnInfoGPote.getLayoutParams();
	    	paramsView.height = heightLayout / 10;
	    	paramsView.width = widthLayout / 5;
	    	btnInfoGPote.setLayoutParams(paramsView);
    	}
		// Layout global
    	relativeLayout.invalidate();
	}
	
    /**
     * Generates the user hash only once: a non-empty "hash_user" preference is left unchanged on
     * later calls.
     */
    public void HashUser(Context context){
        // Read and obtain the HashKey of user
        SharedPreferences appSharedPrefs = context.getSharedPreferences(Constants.APPLICATION.APP_SHARED_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
        String strHashUser = appSharedPrefs.getString("hash_user", "");
        if ((strHashUser == null) || (strHashUser.length() == 0)){	// It is neccessary generate it
        	strHashUser = GenerateHashUser();
        	prefsEditor.putString("hash_user", strHashUser);
        	prefsEditor.commit();
        }
    }

    /**
     * Joins available memory in KiB with the current time in milliseconds; for example, 2048000
     * bytes free and a clock value of 123456 give "2000123456".
     */
    public String GenerateHashUser() {
    	ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
    	ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    	activityManager.getMemoryInfo(mi);
    	long availableKs = mi.availMem / 1024;
    	Calendar cal = Calendar.getInstance();
    	long millisTime = cal.getTimeInMillis();
    	String strHash = String.valueOf(availableKs);
    	return (strHash + String.valueOf(millisTime));
    }
    
    /**
     * The database version is built from today's date as year*10000 + month*100 + day, so March
     * 5th of year Y gives Y*10000 + 305 and the version changes once per day.
     */
    private void CheckCacheImgs() {
		// Crear o abrir la base de datos de imagenes
    	Calendar dateHoy = Calendar.getInstance();
		int versionDb = (dateHoy.get(Calendar.YEAR) * 10000) + ((dateHoy.get(Calendar.MONTH)+1) * 100) + dateHoy.get(Calendar.DAY_OF_MONTH);
		m_dbImgs = new ImagesDB(m_thisContext, "vistasDB", null, versionDb);
		if (m_dbImgs == null)
			Utils.WriteLogCat("GastePOTE.ReviewCriteria", "Error creating cache database");
		else {
			// Opens the database for writing and closes it again at once, so it is created now
			// rather than on first use by another screen.
			SQLiteDatabase sqlLiteDB = m_dbImgs.getWritableDatabase();
			sqlLiteDB.close();
		}
    }
    
    /**
     * Loads GastePoteImg<province>.jpg from /sdcard/GastePote when an SD card is available, or
     * from app-private files otherwise; the matching .txt holds the advert's file name, which is
     * kept in m_strActualFilePubliImg for comparison with the server. Returns null on any failure.
     */
    private Bitmap ExistPublicitaryImage(Context context, String codeProvincia) {
    	Bitmap retBitmap = null;
    	FileInputStream fInImg = null;
    	FileInputStream fInTxt = null;
    	boolean bWorkInSdCard = Utils.isSDCardAvailable();
		if (bWorkInSdCard) {
			try {
				File fileImg = new File("/sdcard/GastePote/GastePoteImg" + codeProvincia + ".jpg");
				fInImg = new FileInputStream(fileImg);
				if (fInImg != null) {
					retBitmap = BitmapFactory.decodeStream(fInImg);
					fInImg.close();
        			fInImg = null;
				}
				// The text file is read only when the image decoded, so m_strActualFilePubliImg
				// keeps its previous value when there is no image.
				if (retBitmap != null) {
					StringBuffer fileContent = new StringBuffer("");
					File fileTxt = new File("/sdcard/GastePote/GastePoteImg" + codeProvincia + ".txt");
					fInTxt = new FileInputStream(fileTxt);
					if (fInTxt != null) {
						byte[] buffer = new byte[1024];
	        			while (fInTxt.read(buffer) != -1) 
	        				fileContent.append(new String(buffer));
	        			m_strActualFilePubliImg = fileContent.toString();
	        			fInTxt.close();
	        			fInTxt = null;
					}
				}
			}
			catch (FileNotFoundException fe) {
				fe.getMessage();
			}
			catch (Exception e) {
				e.getMessage();
			}
		}
		else {
			// Obtener la imagen guardada en elmóvil
			try { 
				// The private-storage branch reads the same two file names through openFileInput.
				fInImg = context.openFileInput("GastePoteImg" + codeProvincia + ".jpg");
				if (fInImg != null) {
					retBitmap = BitmapFactory.decodeStream(fInImg);
					fInImg.close();
        			fInImg = null;
				}
				if (retBitmap != null) {
					StringBuffer fileContent = new StringBuffer("");
					fInImg = context.openFileInput("GastePoteImg" + codeProvincia + ".txt");
					if (fInImg != null) {
						byte[] buffer = new byte[1024];
	        			while (fInImg.read(buffer) != -1) 
	        				fileContent.append(new String(buffer));
	        			m_strActualFilePubliImg = fileContent.toString();
	        			fInImg.close();
	        			fInImg = null;
					}
				}
			}
			catch (FileNotFoundException fe) {
		    	fe.getMessage();
			}			
			catch (Exception e) {
		    	e.getMessage();
			}
		}
    	return retBitmap;
    }
    
    /**
     * Like ExistPublicitaryImage, but the file names are given by the caller, and when a text file
     * is named its first two characters must equal the current province; for example, Header.txt
     * holding "48" while the province is "20" returns null.
     */
    private Bitmap ExistImageProvincia(Context context, String strFileImg, String strFileTxt) {	// Buscamos la imagen desde el movil
    	Bitmap retBitmap = null;
    	FileInputStream fInImg = null;
    	FileInputStream fInTxt = null;
    	boolean bWorkInSdCard = Utils.isSDCardAvailable();
		if (bWorkInSdCard) {
			try {
				File fileImg = new File("/sdcard/GastePote/" + strFileImg);
				fInImg = new FileInputStream(fileImg);
				if (fInImg != null) {
					retBitmap = BitmapFactory.decodeStream(fInImg);
					fInImg.close();
        			fInImg = null;
				}
				// Ahora comprobamos si la provincia a la que corresponde la cabecera es la que tenemos seleccionada
				if ((retBitmap != null) && (strFileTxt != null)) {
					StringBuffer fileContent = new StringBuffer("");
					File fileTxt = new File("/sdcard/GastePote/" + strFileTxt);
					fInTxt = new FileInputStream(fileTxt);
					if (fInTxt != null) {
						byte[] buffer = new byte[1024];
	        			while (fInTxt.read(buffer) != -1) 
	        				fileContent.append(new String(buffer));
	        			// Only the first two characters matter, right-trimmed, because
	        			// onResponseDownloadedBitmap writes the province code as the whole text.
	        			String dataContent = Utils.rtrim(fileContent.toString().substring(0,2));
	        			if (dataContent.equals(m_strProvincia) == false)								// No es la imagen de la provincia seleccionada
	        				retBitmap = null;
	        			fInTxt.close();
	        			fInTxt = null;
					}
				}
			}
			catch (FileNotFoundException fe) {
				fe.getMessage();
			}
			catch (Exception e) {
				e.getMessage();
			}
		}
		else {
			// Obtener la imagen guardada en elmóvil
			try { 
				fInImg = context.openFileInput(strFileImg);
				if (fInImg != null) {
					retBitmap = BitmapFactory.decodeStream(fInImg);
					fInImg.close();
        			fInImg = null;
				}
				// Ahora comprobamos si la provincia a la que corresponde la cabecera es la que tenemos seleccionada
				if ((retBitmap != null) && (strFileTxt != null)) {
					StringBuffer fileContent = new StringBuffer("");
					fInImg = context.openFileInput(strFileTxt);
					if (fInImg != null) {
						byte[] buffer = new byte[1024];
	        			while (fInImg.read(buffer) != -1) 
	        				fileContent.append(new String(buffer));
	        			String dataContent = Utils.rtrim(fileContent.toString().substring(0,2));
	        			if (dataContent.equals(m_strProvincia) == false)								// No es la imagen de la provincia seleccionada
	        				retBitmap = null;
	        			fInImg.close();
	        			fInImg = null;
					}
				}
			}
			catch (FileNotFoundException fe) {
		    	fe.getMessage();
			}			
			catch (Exception e) {
		    	e.getMessage();
			}			
		}
		return retBitmap;
    }
    
    private void LoadHeaderFromFile() {
    	
    }
    
	/**
	 * Chooses the header from the province's logo code in g_lstProvincias: 48, 20 and 0 map to
	 * bundled images, and any other code starts an async download of Header<province>.png with
	 * request id 1001. Nothing happens until the province list has been loaded.
	 */
	private void DownloadHeader(String strProvincia) {
    	
    	// Seleccionar la cabecera segun el logo de la provincia, o descargarla
    	
    	if (GlobalVars.g_lstProvincias != null) {
    		ImageView headerScreen = (ImageView) findViewById(R.id.headerScreen);
    		if (headerScreen != null) {
    			for (int i = 0; i < GlobalVars.g_lstProvincias.size(); i++) {
    				if (GlobalVars.g_lstProvincias.get(i).getCodeProvincia().equals(strProvincia)) {
    					if (GlobalVars.g_lstProvincias.get(i).getCodeLogoProvincia() == 48)
    						headerScreen.setImageResource(R.drawable.titulo48);
    					else if (GlobalVars.g_lstProvincias.get(i).getCodeLogoProvincia() == 20)
    						headerScreen.setImageResource(R.drawable.titulo20);
    					else if (GlobalVars.g_lstProvincias.get(i).getCodeLogoProvincia() == 0)
    						headerScreen.setImageResource(R.drawable.titulo);
    					else {
    						if (dataPPote != null) {
    							String strFileHeader = "Header" + Utils.rtrim(m_strProvincia) + ".png";
    							dataPPote.ObtenerImgPublicidadAsync(this, m_strProvincia, this, strFileHeader, 1001);
    						}
    					}
    					// The first matching province ends the search.
    					break;
    				}
    			}
    		}
    	}
    }
    
    /**
     * Closes the shared image database and clears the static reference so other screens do not use
     * a closed helper.
     */
    @Override
    public void onDestroy()
    {
    	if (m_dbImgs != null) {
    		m_dbImgs.close();
    		m_dbImgs = null;
    	}
        super.onDestroy();
        finish();
    }
    
    /**
     * Applies an area change made elsewhere, for instance through receiveExternaData; with current
     * "01"/0 and new "20"/0 it adopts 20, refreshes the header and advert, empties the image cache
     * and fetches again. With m_strProvincia null, only the municipio comparison can trigger this.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (((m_strProvincia != null) && (!m_strProvincia.equals(m_strNewProvincia))) || (m_nMunicipio != m_nNewMunicipio)){
        	m_strProvincia = m_strNewProvincia;
        	m_nMunicipio = m_nNewMunicipio;
        	
        	// Cargamos la cabecera 
            DownloadHeader(m_strProvincia);
        	// Cargar imagen de publicidad
        	runOnUiThread(changePublicitaryImage);
        	
    		m_strProvincia = m_strNewProvincia;
			DeleteCacheVistas();
			ObtenerSeleccionTabernas();
        }
    }
    
    /**
     * Reloads the cached advert for the current province from storage; it is posted with
     * runOnUiThread because it touches views.
     */
    Runnable changePublicitaryImage = new Runnable()
    {
    		@Override
            public void run()
    		{
    			ImageView imgView = (ImageView) findViewById(R.id.imageScreen);
    			if (imgView != null) {
    				Bitmap bmp = ExistPublicitaryImage(m_contextApp, m_strProvincia);
    				if (bmp != null) {
     	 				imgView.setImageBitmap(bmp);
     	 				imgView.setScaleType(ImageView.ScaleType.FIT_XY);
     	 				imgView.setAdjustViewBounds(false);
    				}
    			}
    		}
    };

    /**
     * Shows the downloaded Header.png, but only when Header.txt names the currently selected
     * province.
     */
    Runnable changeHeaderImage = new Runnable()
    {
    		@Override
            public void run()
    		{
    			ImageView imgView = (ImageView) findViewById(R.id.headerScreen);
    			if (imgView != null) {
    				Bitmap bmp = ExistImageProvincia(m_contextApp, "Header.png", "Header.txt");
    				if (bmp != null) {
     	 				imgView.setImageBitmap(bmp);
     	 				imgView.setScaleType(ImageView.ScaleType.FIT_XY);
     	 				imgView.setAdjustViewBounds(false);
    				}
    			}
    		}
    };
    
    /**
     * Re-picks the bundled header for the current province on the UI thread after a reply.
     */
    Runnable changeHeaderImageByProvincia = new Runnable()
    {
    		@Override
            public void run()
    		{
    			ShowTitleScreen();
    		}
    };

    /**
     * Builds the download URL through DataAccess and starts the AsyncTask from the UI thread, as
     * AsyncTask.execute requires.
     */
    public void obtainPublicitaryImage(final String imgFile) {
    	runOnUiThread(new Runnable()
    	{
    			@Override
                public void run()
    			{
    				if (dataPPote != null) {
    					String urlImage = dataPPote.getUrlDownloadImgPubli(m_strProvincia, imgFile);
    					new DownloadFrontImage().execute(urlImage);
    				}
    			}
    	});
    }

    /**
     * Sends the venue query for the current area: it returns true when a request was issued, and
     * false when offline (after showing an error) or when a query is already waiting.
     * m_waitingForData takes the value returned by the async call.
     */
    private boolean ObtenerSeleccionTabernas() {
    	boolean bValRet = false;
    	// Resetting the advert id disables taps on the advert until the new reply supplies one.
    	m_idLocalPubliImg = 0;
    	m_statusApp = Constants.STATUS_APP.OBTAINING_INITIAL_DATA;
    	// Comenzar el proceso de obtención de datos de bares
    	if (Utils.isInternetEnabled(m_contextApp)) {
    		if (dataPPote == null)
    			dataPPote = new DataAccess();
    		if (dataPPote != null) {
    			if (!m_waitingForData) {
	    			dataPPote.InitializeDataAccess(m_strProvincia, m_nMunicipio);
	    			// Near mode uses the coordinates stored by uiHandler and the distance
	    			// constant; every other mode asks for the selection of the configured province
	    			// and municipio.
	    			if (m_codeLocationAction == Constants.POSITIONING_ACTION.SEARCH_LOCATION_PROXIMOS)		// Locales cercanos a la posicion actual
	    				m_waitingForData = dataPPote.ObtenerDatosNearFromPositionAsync(this, m_strLatitudeLocation, m_strLongitudeLocation, Constants.POSITIONING_DATA.DISTANCE_NEAR_LOCALS);	// 1/2 degree near
	    			else
	    				m_waitingForData = dataPPote.ObtenerDatosSeleccionAsync(this);
	    			bValRet = true;
    			}
    		}
    	}
    	else
    		showDlgCommunicationError();
		return bValRet;
    }

    /**
     * Saves the text file first and the bitmap second, and refreshes the view only when both were
     * written.
     */
    @Override
	public void onResponseDownloadedBitmap(boolean okDownload, int id, Bitmap bmpBitmap) {
		if (okDownload) {
            boolean bResult;
			if (id ==  Constants.PUBLICIDAD.ID_PUBLICIDAD) {											// Imagen Publicitaria
	     		// The text written is the server's file name, so on the next reply
	     		// ExistPublicitaryImage reads a name that matches and the advert is not downloaded
	     		// again.
	     		bResult = Utils.SaveTextFileToPhone(m_contextApp, "GastePoteImg" + m_strProvincia + ".txt", m_strNewPublicitaryImage);
	     		if (bResult == true)
	     			bResult = Utils.SaveBitmapFileToPhone(m_contextApp, "GastePoteImg" + m_strProvincia + ".jpg", bmpBitmap);
	     		if (bResult == true)
	     			runOnUiThread(changePublicitaryImage);
			}
			else if (id ==  Constants.IMGS_DOWNLOAD.ID_HEADER_GPOTE) {										// Imagen de la cabecera
	     		// The text written is the province code, which ExistImageProvincia later checks
	     		// before showing Header.png.
	     		bResult = Utils.SaveTextFileToPhone(m_contextApp, "Header.txt", m_strProvincia);
	     		if (bResult == true)
	     			bResult = Utils.SaveBitmapFileToPhone(m_contextApp, "Header.png", bmpBitmap);
	     		if (bResult == true)
	     			runOnUiThread(changeHeaderImage);
			}
		}
    
    }
    
    /**
     * Handles the server reply: it clears old venues, parses new ones, starts any deferred
     * notification intent, loads the lookup lists, registers for push, refreshes the header and
     * advert and marks the data as downloaded. Any exception still clears m_waitingForData so a
     * later request can go out.
     */
    @Override
	public void onResponseQueryReceived(JSONObject response) {
    	try {
    		// Cleared before anything else, so an error or empty reply leaves no venues from the
    		// previous area.
    		if (m_locals.size() > 0)												// Limpiar datos de consultas anteriores
    			m_locals.clear();

    		// An answer has arrived, so any progress dialog and notification timer are ended.
    		if (progressDialog != null) {
    			progressDialog.dismiss();
    			progressDialog = null;
    		}
            if (fromNotificationTimer != null) {
            	fromNotificationTimer.stop();
            	fromNotificationTimer = null;
            }
    		if (response != null) {
    			int errorCode = response.getInt("err_code");
    			// err_code 0 means success; any other code shows err_description, or a generic
    			// communications message when that is empty.
    			if (errorCode == 0) {
    				Integer num_records = response.getInt("num_records");
    				if (num_records > 0) {
    					LoadDataFromquery(response, num_records);
    					
    					// A notification tap made while waiting is started here, now that m_locals
    					// holds the venues; it is started only when at least one record arrived.
    					if (intentFromNotification != null) {
    						startActivity(intentFromNotification);
    						intentFromNotification = null;
    					}
    				}
    				else {												// Avisar de que no hay locales
    					Message msg = new Message();
    					Bundle dataToSend = new Bundle();
    			    	dataToSend.putString("DLG_TITLE", "Acceso a datos");
    			    	dataToSend.putString("DLG_MESSAGE", "Ningún local en la zona seleccionada");
    			    	msg.setData(dataToSend);
    			    	// handleMessage is called directly rather than sent, so it runs
    			    	// synchronously; dlgHandler itself posts the dialog to the UI thread.
    			    	dlgHandler.handleMessage(msg);
    				}
    				
    				// The lookup lists are parsed even when no venue was returned.
    				LoadComplementaryData(response);
    				
                    // Registrar usuario para recibir noticias
    				RegisterForPushMessages(m_strProvincia);
    				
    				// Comprobar si hemos cambiado la provincia
    				m_strNewProvincia = m_strProvincia;
    				
    				// Cargamos la cabecera 
                    runOnUiThread(changeHeaderImageByProvincia);
                    
                    // From here on ContinueExecution lets every menu action through.
                    m_statusApp = Constants.STATUS_APP.DOWNLOADED_INITIAL_DATA;
                    
    				// Comprobar si ya han obtenido la imagen de publicidad
    				m_idLocalPubliImg = response.getInt("img_publi_id");
    				Bitmap bmpPortada = ExistPublicitaryImage(this, m_strProvincia);
    		    	String strFileImgPubli = response.getString("img_publi");
    				// Only .jpg names are considered, ignoring case; when the cached name equals
    				// the server's after upper-casing and trimming ("a.jpg" against "A.JPG ") the
    				// cached image is shown, and otherwise a download starts and the name is kept
    				// for saving.
    				if ((strFileImgPubli != null) && (strFileImgPubli.toUpperCase().contains(".JPG"))) {
    					if (((m_strActualFilePubliImg != null) && (bmpPortada != null) && 
    						(m_strActualFilePubliImg.toUpperCase().trim().equals(strFileImgPubli.toUpperCase().trim())))) {
    						if (bmpPortada != null)
    							runOnUiThread(changePublicitaryImage);
    					}
    					else {
    						if (dataPPote != null) {
    							obtainPublicitaryImage(strFileImgPubli);
    							m_strNewPublicitaryImage = strFileImgPubli;
    						}
    					}
    				}
    				else 
    					if (bmpPortada != null)
    						runOnUiThread(changePublicitaryImage);
    			}
    			else {					// Codigo de error
    				String errorMsg = response.getString("err_description");
    				if ((errorMsg == null) || (errorMsg.length() == 0))
    					errorMsg = "Error de comunicaciones";
					Message msg = new Message();
					Bundle dataToSend = new Bundle();
			    	dataToSend.putString("DLG_TITLE", "Error de comunicaciones");
			    	dataToSend.putString("DLG_MESSAGE", errorMsg);
			    	msg.setData(dataToSend);
			    	dlgHandler.handleMessage(msg);
    			}
    		}
			// Cleared after every handled reply, success or error.
			m_waitingForData = false;
    	}
    	catch (JSONException e) {
    		m_waitingForData = false;
    	}
		catch (Exception e) {
			m_waitingForData = false;
		}
	}
    
    /**
     * Builds one Taberna per entry of "results" for the first numRecords items; a missing key or a
     * shorter array throws, leaving the entries already added in m_locals and returning false.
     */
    private boolean LoadDataFromquery(JSONObject dataResults, Integer numRecords)
    {
    	boolean bRetVal = false;
    	if (dataResults != null) {
    		if (numRecords > 0) {
				try {
					JSONArray jsonArray = (JSONArray)dataResults.get("results");
					for (Integer i=0; i<numRecords; i++) {
						Taberna taberna = new Taberna();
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
						taberna.setPeriodosInfo(jsonArray.getJSONObject(i).getString("periodos"));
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
						// No image is attached yet; each venue starts without a bitmap.
						taberna.setBitmap(null);
						m_locals.add(taberna);
					}
					bRetVal = true;
				}
				catch (Exception e) {
				};
		    }
    	}
		return bRetVal;
    }
    
    /**
     * For each lookup section, a positive count replaces the matching GlobalVars list; a count of
     * 0 keeps the old list, except zones, which become an empty list, and routes, which become
     * null. An exception stops at that section and keeps the lists already replaced. Returns true
     * when any list was rebuilt.
     */
    private boolean LoadComplementaryData(JSONObject dataResults) {
    	boolean bValRet = false;
    	try {
	    	if (dataResults != null) {
	    		// Obtener las provincias
	    		Integer num_provincias = dataResults.getInt("num_provincias");
	            if (num_provincias > 0) {
	            	JSONArray jsonArray = (JSONArray)dataResults.get("provincias");
	        		if (jsonArray != null) {
		            	if (GlobalVars.g_lstProvincias != null)
		            		GlobalVars.g_lstProvincias = null;
		            	GlobalVars.g_lstProvincias = new ArrayList<Element_PROVINCIA>();
		            	for (Integer i=0; i<num_provincias; i++) {
		            		Element_PROVINCIA elemProvincia = new Element_PROVINCIA();
		            		if (elemProvincia != null) {
		            			elemProvincia.setCodeProvincia(jsonArray.getJSONObject(i).getString("id"));
		            			elemProvincia.setDescProvincia(Utils.rtrim(jsonArray.getJSONObject(i).getString("desc")));
		            			elemProvincia.setProvinciaConMunicipios(jsonArray.getJSONObject(i).getInt("hasMunicipios"));			
		            			elemProvincia.setCodeLogoProvincia(jsonArray.getJSONObject(i).getInt("logo"));			
		            			GlobalVars.g_lstProvincias.add(elemProvincia);
		            		}
		            	}
		    			bValRet = true;
	        		}
	            }
	    		// Obtener los tipos de Locales
	    		Integer num_locales = dataResults.getInt("num_tipolocales");
	            if (num_locales > 0) {
	            	JSONArray jsonArray = (JSONArray)dataResults.get("tipolocales");
	        		if (jsonArray != null) {
		            	if (GlobalVars.g_lstTipoLocales != null)
		            		GlobalVars.g_lstTipoLocales = null;
		            	GlobalVars.g_lstTipoLocales = new ArrayList<Element_TIPOLOCAL>();
		            	for (Integer i=0; i<num_locales; i++) {
		            		Element_TIPOLOCAL elemTipoLocal = new Element_TIPOLOCAL();
		            		if (elemTipoLocal != null) {
		            			elemTipoLocal.setIdType(jsonArray.getJSONObject(i).getInt("id"));
		            			elemTipoLocal.setValueType(jsonArray.getJSONObject(i).getInt("value"));
		            			elemTipoLocal.setDescription(Utils.rtrim(jsonArray.getJSONObject(i).getString("desc")));		            			
		            			GlobalVars.g_lstTipoLocales.add(elemTipoLocal);
		            		}
		            	}
		    			bValRet = true;
	        		}
	            }
	    		// Obtener los tipos de Eventos
	    		Integer num_eventos = dataResults.getInt("num_tipoeventos");
	            if (num_eventos > 0) {
	            	JSONArray jsonArray = (JSONArray)dataResults.get("tipoeventos");
	        		if (jsonArray != null) {
		            	if (GlobalVars.g_lstTipoEventos != null)
		            		GlobalVars.g_lstTipoEventos = null;
		            	GlobalVars.g_lstTipoEventos = new ArrayList<Element_TIPOEVENTO>();
		            	for (Integer i=0; i<num_eventos; i++) {
		            		Element_TIPOEVENTO elemTipoEvento = new Element_TIPOEVENTO();
		            		if (elemTipoEvento != null) {
		            			elemTipoEvento.setIdType(jsonArray.getJSONObject(i).getInt("id"));
		            			elemTipoEvento.setValueType(jsonArray.getJSONObject(i).getInt("value"));
		            			elemTipoEvento.setDescription(Utils.rtrim(jsonArray.getJSONObject(i).getString("desc")));		            			
		            			GlobalVars.g_lstTipoEventos.add(elemTipoEvento);
		            		}
		            	}
		    			bValRet = true;
	        		}
	            }
	    		// Obtener los tipos de Comida
	    		Integer num_comidas = dataResults.getInt("num_tipocomidas");
	            if (num_comidas > 0) {
	            	JSONArray jsonArray = (JSONArray)dataResults.get("tipocomidas");
	        		if (jsonArray != null) {
		            	if (GlobalVars.g_lstTipoComidas != null)
		            		GlobalVars.g_lstTipoComidas = null;
		            	GlobalVars.g_lstTipoComidas = new ArrayList<Element_TIPOCOMIDA>();
		            	for (Integer i=0; i<num_comidas; i++) {
		            		Element_TIPOCOMIDA elemTipoComida = new Element_TIPOCOMIDA();
		            		if (elemTipoComida != null) {
		            			elemTipoComida.setIdType(jsonArray.getJSONObject(i).getInt("id"));
		            			elemTipoComida.setValueType(jsonArray.getJSONObject(i).getInt("value"));
		            			elemTipoComida.setDescription(Utils.rtrim(jsonArray.getJSONObject(i).getString("desc")));		            			
		            			GlobalVars.g_lstTipoComidas.add(elemTipoComida);
		            		}
		            	}
		    			bValRet = true;
	        		}
	            }
	    		// Obtener los tipos de Comida Rapida
	    		Integer num_comidasrapidas = dataResults.getInt("num_tipocomidarapida");
	            if (num_comidasrapidas > 0) {
	            	JSONArray jsonArray = (JSONArray)dataResults.get("comidasrapidas");
	        		if (jsonArray != null) {
		            	if (GlobalVars.g_lstComidaRapida != null)
		            		GlobalVars.g_lstComidaRapida = null;
		            	GlobalVars.g_lstComidaRapida = new ArrayList<Element_COMIDARAPIDA>();
		            	for (Integer i=0; i<num_comidasrapidas; i++) {
		            		Element_COMIDARAPIDA elemTipoComidaRapida = new Element_COMIDARAPIDA();
		            		if (elemTipoComidaRapida != null) {
		            			elemTipoComidaRapida.setIdType(jsonArray.getJSONObject(i).getInt("id"));
		            			elemTipoComidaRapida.setValueType(jsonArray.getJSONObject(i).getInt("value"));
		            			elemTipoComidaRapida.setDescription(Utils.rtrim(jsonArray.getJSONObject(i).getString("desc")));
		            			GlobalVars.g_lstComidaRapida.add(elemTipoComidaRapida);
		            		}
		            	}
		    			bValRet = true;
	        		}
	            }
	    		// Obtener las zonas o barrios para la seleccion
	    		Integer num_zonas = dataResults.getInt("num_zonas");
	            if (num_zonas > 0) {
	            	JSONArray jsonArray = (JSONArray)dataResults.get("zonasybarrios");
	        		if (jsonArray != null) {
		            	if (GlobalVars.g_lstZonasBarrios != null)
		            		GlobalVars.g_lstZonasBarrios = null;
		            	GlobalVars.g_lstZonasBarrios = new ArrayList<Element_ZONABARRIO>();
		            	for (Integer i=0; i<num_zonas; i++) {
		            		Element_ZONABARRIO elemZona = new Element_ZONABARRIO();
		            		if (elemZona != null) {
		            			elemZona.setIdZona(jsonArray.getJSONObject(i).getInt("id"));
		            			elemZona.setIdMunicipio(jsonArray.getJSONObject(i).getInt("municipio"));
		            			elemZona.setDescription(Utils.rtrim(jsonArray.getJSONObject(i).getString("desc")));		            			
		            			GlobalVars.g_lstZonasBarrios.add(elemZona);
		            		}
		            	}
		    			bValRet = true;
	        		}
	            }
	            else	// An empty list, not null: Bares' zone dialog hands the list to its adapter
	            	GlobalVars.g_lstZonasBarrios = new ArrayList<Element_ZONABARRIO>();
	    		// Obtener las rutas para El Tapeo
	    		Integer num_rutas = dataResults.getInt("num_rutas");
	            if (num_rutas > 0) {
	            	JSONArray jsonArray = (JSONArray)dataResults.get("rutasppote");
	        		if (jsonArray != null) {
		            	if (GlobalVars.g_lstRutasPPote != null)
		            		GlobalVars.g_lstRutasPPote = null;
		            	GlobalVars.g_lstRutasPPote = new ArrayList<Element_RUTAPPOTE>();
		            	for (Integer i=0; i<num_rutas; i++) {
		            		Element_RUTAPPOTE elemZona = new Element_RUTAPPOTE();
		            		if (elemZona != null) {
		            			elemZona.setIdRuta(jsonArray.getJSONObject(i).getInt("idRuta"));
		            			elemZona.setDiaSemana(jsonArray.getJSONObject(i).getInt("diaSemana"));
		            			elemZona.setDescription(Utils.rtrim(jsonArray.getJSONObject(i).getString("desc")));		            			
		            			GlobalVars.g_lstRutasPPote.add(elemZona);
		            		}
		            	}
		    			bValRet = true;
	        		}
	            }
	            else
	            	if (GlobalVars.g_lstRutasPPote != null) {
	                	if (GlobalVars.g_lstRutasPPote.size() > 0)
		            		GlobalVars.g_lstRutasPPote.clear();
	            		GlobalVars.g_lstRutasPPote = null;
	            	}
	    		// Obtener municipios 
	    		Integer num_municipios = dataResults.getInt("num_municipios");
	            if (num_municipios > 0) {
	            	JSONArray jsonMunicipios = (JSONArray)dataResults.get("municipios");
	            	if (jsonMunicipios != null) {
		            	if (GlobalVars.g_lstMunicipios != null)
		            		GlobalVars.g_lstMunicipios = null;
		            	GlobalVars.g_lstMunicipios = new ArrayList<Element_MUNICIPIO>();
		            	// This list has no "TODA LA PROVINCIA" row: ActivityConfigLocalizer must not take it for its own.
		            	GlobalVars.g_MunicipiosFromProvincia = "00";
		            	for (Integer iMun=0; iMun<num_municipios; iMun++) {
		            		Element_MUNICIPIO elemMunicipio = new Element_MUNICIPIO();
		            		if (elemMunicipio != null) {
		            			elemMunicipio.setCodeMunicipio(jsonMunicipios.getJSONObject(iMun).getInt("idMunicipio"));
		            			elemMunicipio.setDescMunicipio(Utils.rtrim(jsonMunicipios.getJSONObject(iMun).getString("desc")));
		            			GlobalVars.g_lstMunicipios.add(elemMunicipio);
		            		}
		            	}
		            	// Municipios are the last section, so it returns true at once after
		            	// filling them.
		            	return true;
	            	}
	            }
	    	}
    	}
    	catch (Exception e) {
    		// Any failure ends parsing with the value gathered so far.
    		e.getMessage();
    	}
    	return bValRet;
    }

    /**
     * Linear search of m_locals that stops at the first matching id; it returns null while a query
     * is in flight, when the list is empty or when no venue has that id.
     */
    static Taberna GetTabernaFromId(int _id) {
    	Taberna currentTaberna = null;
    	if ((m_waitingForData == false) && (m_locals.size() > 0)) {
    		for (int i=0; (i<m_locals.size())&&(currentTaberna == null); i++)
    		{
    			Taberna tmpTaberna = m_locals.get(i);
    			if (tmpTaberna.getID() == _id)
    				currentTaberna = tmpTaberna;
    		}
    	}
    	return currentTaberna;
    }

    /**
     * Lets other screens and listeners know a venue query is still running.
     */
    public static boolean isWaitingForResults() {
    	return m_waitingForData;
    }
    
    public static String getCurrentProvincia() {
    	return m_strProvincia;
    }

    /*
	 *	DeleteCacheVistas: Destruir las imagenes guardadas para las vistas
	 */
	
	private void DeleteCacheVistas() {
		// Crear o abrir la base de datos de imagenes
    	Calendar dateHoy = Calendar.getInstance();
		// Reopens the image database with today's version, deletes every row of its images table,
		// closes it and then recreates it through CheckCacheImgs; errors from the delete are
		// ignored.
		int versionDb = (dateHoy.get(Calendar.YEAR) * 10000) + ((dateHoy.get(Calendar.MONTH)+1) * 100) + dateHoy.get(Calendar.DAY_OF_MONTH);
		m_dbImgs = new ImagesDB(m_thisContext, "vistasDB", null, versionDb);
		if (m_dbImgs == null)
			Utils.WriteLogCat("GastePOTE.ReviewCriteria", "Error creating cache database for delete it");
		else {
			SQLiteDatabase sqlLiteDB = null;
			try {
				sqlLiteDB = m_dbImgs.getWritableDatabase();										// Abrimos la base de datos como escritura
	        	sqlLiteDB.execSQL("DELETE FROM images");										// Borrar registros
			}
        	catch (Exception e) { };
        	sqlLiteDB.close();																// Cerramos la base de datos
        }
		CheckCacheImgs();
	}

	/**
	 * Inflates the settings menu, then adds the favourites entry in code with its own id.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu settings)
	{
		super.onCreateOptionsMenu(settings);
		getMenuInflater().inflate(R.menu.settings, settings);
		settings.add(Menu.NONE, R.id.settingsFavoritos, Menu.NONE, "Mis Favoritos");
		return true;
	}

	/**
	 * Returning true lets the menu be shown every time.
	 */
	@Override  
	public boolean onPrepareOptionsMenu(Menu menu)  
	{  
	    return true;  
	}

	/**
	 * Help opens with a key that tells it which screen's help to show; favourites receive the
	 * current province and municipio.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent intent;

		switch (item.getItemId()) {
			case R.id.settingsHelp:
				intent = new Intent(this, wndHelp.class);
				Bundle bundle = new Bundle();
				bundle.putString("HELP_INTENT", "CRITERIA_VIEW");
				intent.putExtras(bundle);

				startActivity(intent);
				break;

			case R.id.settingsAbout:
				intent = new Intent(this, wndAbout.class);
				startActivity(intent);
				break;

			case R.id.settingsFavoritos:
				intent = new Intent(this, ResultsListFavoritos.class);
				intent.putExtra("TITLE_ACTIONBAR", "Mis Favoritos");
				intent.putExtra("PROVINCIA", m_strProvincia);
				intent.putExtra("MUNICIPIO", m_nMunicipio);
				startActivity(intent);
				break;
		}

		return true;
	}

    /**
     * Filters m_locals by the criteria in the bundle; absent keys read as false, 0 or null.
     * Matching venues are the same objects held in m_locals, not copies made here.
     */
    public static ArrayList<Taberna> GetSelection(Bundle _bundle) {
    	ArrayList<Taberna> arrayReturn = null;
    	
    	boolean bPintxoPote = _bundle.getBoolean("SEL_PINTXOPOTE");
    	boolean bRestaurante = _bundle.getBoolean("SEL_RESTAURANTE");
    	boolean bMenuDelDia = _bundle.getBoolean("SEL_MENU_DEL_DIA");
    	boolean bEventos = _bundle.getBoolean("SEL_EVENTOS");
    	boolean bComidaRapida = _bundle.getBoolean("SEL_COMIDA_RAPIDA");
    	boolean bChupiterias = _bundle.getBoolean("SEL_CHUPETERIAS");
    	boolean bSelectTipoLocal = _bundle.getBoolean("SEL_TIPO_LOCAL");
    	boolean bTipoComida = _bundle.getBoolean("SEL_TIPOCOMIDA");
    	long valueTipoComida = _bundle.getLong("TIPOCOMIDA_SELECTED");
    	long valueTipoLocal = _bundle.getLong("TIPOLOCAL_SELECTED_VALUE");
    	int nRutaPPote = _bundle.getInt("SEL_RUTA_PPOTE");
    	String strNombreBar = _bundle.getString("SEL_NOMBRE");
    	int nZonaBares = _bundle.getInt("SEL_ZONA");
    	int nDiaPPote = _bundle.getInt("SEL_DIAS", 0);
    	boolean bHoteles = _bundle.getBoolean("SEL_HOTELES");
    	int nMaxStar = _bundle.getInt("MAX_STAR");
    	int nMinStar = _bundle.getInt("MIN_STAR");
    	// Bar mode is taken as the opposite of hotel mode.
    	boolean bBares = !bHoteles;
    	
    	if ((bPintxoPote==false)&&(nRutaPPote==0)&&(strNombreBar==null)&&(nZonaBares==0)&&
    		(bRestaurante==false)&&(bMenuDelDia==false)&&(bEventos==false)&&
    		(bComidaRapida==false)&&(bHoteles==false)&&(bBares==false))
    		arrayReturn = m_locals;
    	else {
    		arrayReturn = new ArrayList<Taberna>();
    		if (arrayReturn != null) {
    			int numElements = m_locals.size();
    			if (numElements > 0)
    			{
    				Taberna currentTaberna;
    				for (int i = 0; i < numElements; i++) {
    					currentTaberna = m_locals.get(i);

    					// Hotel mode keeps only entries with the hotel flag and a category within
    					// the range; for example, MIN_STAR 2 and MAX_STAR 4 keep categories 2, 3
    					// and 4.
    					if (bHoteles) {
    						// Descartar los que no son alojamiento o estan fuera del rango de estrellas
    						if (((currentTaberna.getPubliDisponible() & Constants.PUBLICIDAD.exist_HOTELES) == 0)||
    							(currentTaberna.getCategoria() > nMaxStar)||(currentTaberna.getCategoria() < nMinStar))
    							continue;
    					}
    					else {
    						// A venue is discarded when it is a hotel in plain bar mode, when a
    						// pintxo search finds no positive day count or fails its filter, or
    						// when any other active filter fails. The pintxo filter checks name
    						// first, then day, then route, and flags and types are tested as
    						// bitmasks.
    						try {
    							// Descartar los locales que no cumplen los criterios seleccionados
			    				 if (((bBares == true) && (bPintxoPote == false) && (bRestaurante == false)&&
				    				 ((currentTaberna.getPubliDisponible() & Constants.PUBLICIDAD.exist_HOTELES) != 0))
			    				 		 ||
			    				 		 	
			    				 	(
        								 (bPintxoPote == true)&&
        								 (
        									 (Utils.isInteger(currentTaberna.getDias().trim()) == false)||
	        								 (Integer.parseInt(currentTaberna.getDias().trim()) <= 0)||
	        								 (
	        									 // Primero el nombre del bar
	        									 (strNombreBar != null) ?
        										 (IsBarNameContained(currentTaberna.getName(), strNombreBar) == false)
        										 :
	 		        							 // O bien los dias
	        									 (nDiaPPote > 0) ? (Integer.parseInt(currentTaberna.getDias().trim()) != nDiaPPote) :
	        									 // O bien las rutas si ha seleccionado alguna ruta
	        									 ((nRutaPPote != Constants.RUTAS_PPOTE.ALL_ZONES_PPOTE) && (IsRutaPPoteInTaberna(nRutaPPote, currentTaberna.getRutaPPote()) == false))
	        								 )
        								 )
        							 )
        							 ||
        							 (
	        								 // Por nombre, zona, restaurantes, menu del dia, eventos, Chupiterias, comida rapida o tipo de comida
        									 ((strNombreBar != null) && (IsBarNameContained(currentTaberna.getName(), strNombreBar) == false))
        									 ||
        									 ((nZonaBares > 0) && (nZonaBares != currentTaberna.getZone()))
        									 ||
        									 ((bRestaurante == true) && ((currentTaberna.getPubliDisponible() & Constants.PUBLICIDAD.exist_RESTATURANTE) == 0))
        									 ||
        									 ((bMenuDelDia == true) && ((currentTaberna.getPubliDisponible() & Constants.PUBLICIDAD.exist_MENUDELDIA) == 0))
        									 ||
        									 ((bEventos == true) && ((currentTaberna.getPubliDisponible() & Constants.PUBLICIDAD.exist_EVENTOS) == 0))
        									 ||
        									 ((bComidaRapida == true) && ((currentTaberna.getPubliDisponible() & Constants.PUBLICIDAD.exist_COMIDARAPIDA) == 0))
        									 ||
        									 ((bChupiterias == true) && ((currentTaberna.getPubliDisponible() & Constants.PUBLICIDAD.exist_CHUPITERIA) == 0))
        									 ||
        									 ((bTipoComida == true) && ((currentTaberna.getTipoComida() & valueTipoComida) == 0))
        							 	)
			    				)
			    					 continue;
			    				 // The venue type is a bitmask too: it must share at least one bit
			    				 // with the selected value, so 0b0110 against 0b0001 is dropped.
			    				 if (bSelectTipoLocal && ((currentTaberna.getTipoLocal() & valueTipoLocal) == 0))
			    					 continue;
    						}
    						catch(Exception e) {
    							e.getMessage();
    						}
    					}
    					// Records the index in m_locals so callers can map a filtered entry back
    					// to the full list.
    					currentTaberna.setPositionOriginal(i);
    					arrayReturn.add(currentTaberna);		// Añadir a la lista de resultados
    				}
    			}
    		}
    	}
    	return arrayReturn;
    }

    /**
     * Case-insensitive substring test; "Bar Txoko" contains "txo".
     */
    public static boolean IsBarNameContained(String _strNombreBar, String _strContained) {
    	boolean bIsContained = false;
    	if (_strNombreBar.toUpperCase().indexOf(_strContained.toUpperCase()) != -1)
    		bIsContained = true;
    	return bIsContained;
    }

    /**
     * The venue's route list is expected to wrap each code in dashes; searching for "-3-" keeps
     * route 3 from matching 13, so "-1-13-" does not contain route 3.
     */
    public static boolean IsRutaPPoteInTaberna(int _ruta, String _rutaTaberna) {
    	boolean bValRet = false;
    	
    	String strRutaToSearch = "-";
    	strRutaToSearch += String.valueOf(_ruta);
    	strRutaToSearch += "-";
    	if (_rutaTaberna.indexOf(strRutaToSearch) > -1)
    		bValRet = true;
    	
    	return bValRet;
    }
    
	/**
	 * Returns true when data are loaded or a query is in flight; while the position is still being
	 * obtained it shows a wait dialog and returns false, and after a failed fetch it retries and
	 * returns whether the new request went out.
	 */
	private Boolean ContinueExecution() {
		Boolean bValRet = true;
		if (m_statusApp != Constants.STATUS_APP.DOWNLOADED_INITIAL_DATA) {				// No se ha terminado de obtener ningún resultado
			if (m_statusApp == Constants.STATUS_APP.OBTAINING_POSITION) {			// Se esta obteniendo la posición del usuario
				showDlgObtainingPosition();
				bValRet = false;
			}
			else
				if ((m_statusApp == Constants.STATUS_APP.OBTAINING_INITIAL_DATA) && (m_waitingForData == false)) 
					bValRet = ObtenerSeleccionTabernas();	// Proceder a obtener resultados si a sucedido algun fallo inicialmente
		}
		return bValRet;
    }
    
	// Position Management
	
    public boolean InitializePositionManagement(Context _context) {
    	// Creates the location helper and its callback; returns true when both objects exist.
    	boolean bValRet = false;
    	m_locUtilities = new LocationUtilities(_context);
    	if (m_locUtilities != null) {
    		// On a usable address the area comes from the helper; province and municipio modes
    		// refetch only when the province changed, and near mode always refetches with the
    		// coordinates. Each path empties the image cache and calls uiHandler.handleMessage
    		// directly, and uiHandler posts the fetch to the UI thread.
    		m_locationResult = new CurrentLocation.LocationResult() {
    			@Override
    			public void gotLocation(Location location) {
    				if (m_locUtilities.getAddressFromLocation(location) == true) {
    					// Save Current Configuration
    					if (m_locUtilities.firstUseApplication() == true) {
    						m_locUtilities.saveCurrentConfiguration();
    						m_locUtilities.setModeLocation(Constants.POSITIONING_ACTION.SEARCH_LOCATION_PROVINCIA);			// "To have" initializate
    					}
    					if (m_codeLocationAction != Constants.POSITIONING_ACTION.SEARCH_LOCATION_PROXIMOS) {				// Obtener los datos de la provincia
    						// The same province as now triggers nothing, so the venues already
    						// loaded stay.
    						if ((m_strProvincia == null) || (m_strProvincia.equals(m_locUtilities.getCurrentCodeProvincia()) == false)) {
		    					m_strProvincia = m_locUtilities.getCurrentCodeProvincia();
		    					Message msg = new Message();
		    					Bundle dataToSend = new Bundle();
		    					dataToSend.putInt("LOCATION_ACTION", m_codeLocationAction);
		    					dataToSend.putString("LOC_PROVINCIA", m_locUtilities.getCurrentCodeProvincia());
								dataToSend.putString("LOC_POSTAL_CODE", m_locUtilities.getCurrentCodePostal());
								dataToSend.putBoolean("LOCATION_SAVE_CHANGES", m_bSaveLocationChanges);
								msg.setData(dataToSend);
    	    					DeleteCacheVistas();
		    					uiHandler.handleMessage(msg);
    						}
    					}
    					else {
    						Message msg = new Message();
    						Bundle dataToSend = new Bundle();
    						dataToSend.putInt("LOCATION_ACTION", m_codeLocationAction);
							dataToSend.putString("LOC_LATITUDE", String.valueOf(location.getLatitude()));
							dataToSend.putString("LOC_LONGITUDE", String.valueOf(location.getLongitude()));
							dataToSend.putString("LOC_PROVINCIA", m_locUtilities.getCurrentCodeProvincia());
							dataToSend.putBoolean("LOCATION_SAVE_CHANGES", m_bSaveLocationChanges);
							msg.setData(dataToSend);
	    					DeleteCacheVistas();
							uiHandler.handleMessage(msg);
    					}
    				}
    				else {
    					// Enviar mensaje de ERROR ya que no hemos podido obtener ninguna posición
		    			Message msg = new Message();
	    				Bundle dataToSend = new Bundle();
	    				dataToSend.putString("DLG_TITLE", "Imposible Posicionarse");
						dataToSend.putString("DLG_MESSAGE", "No se ha podido obtener tu ubicación actual. La aplicación seleccionará una provincia por defecto.");
						msg.setData(dataToSend);
						dlgHandler.handleMessage(msg);
		    			
						// Dato por defecto
						m_codeLocationAction = Constants.POSITIONING_ACTION.SEARCH_LOCATION_PROVINCIA;
						m_strProvincia = PROVINCIA_INICIAL;
						m_nMunicipio = MUNICIPIO_INICIAL;
						m_strNewProvincia = m_strProvincia;
			        	m_nNewMunicipio = m_nMunicipio;
			        	
    					// Save Current Configuration
    					m_locUtilities.setCurrentCodeProvincia(m_strProvincia);
    					m_locUtilities.setCurrentCodeMunicipio(m_nMunicipio);
    					m_locUtilities.setCurrentCodePostal("01001");											// Código postal por defecto
    					m_locUtilities.saveCurrentConfiguration();

    					// First Use
    					m_locUtilities.setModeLocation(Constants.POSITIONING_ACTION.SEARCH_LOCATION_PROVINCIA);			// "To have" initializate
						
						// Continuar con el proceso de obtener datos
						Message msgLocation = new Message();
    					Bundle dataToSendLocation = new Bundle();
    					dataToSendLocation.putInt("LOCATION_ACTION", m_codeLocationAction);
    					dataToSendLocation.putString("LOC_PROVINCIA", m_strProvincia);
    					dataToSendLocation.putString("LOC_POSTAL_CODE", m_locUtilities.getCurrentCodePostal());
    					msgLocation.setData(dataToSendLocation);
    					DeleteCacheVistas();
    					uiHandler.handleMessage(msgLocation);
    				}
    			}
    		};
    		if (m_locationResult != null)
    			bValRet = true;
    	}
    	return bValRet;
    }
    
    /**
     * Shows a modal alert that cannot be cancelled; it must run on the UI thread, which dlgHandler
     * ensures for its callers.
     */
    public void showDlgError(String strTitle, String strErrorDescr) {
		AlertDialog.Builder dlgError = new AlertDialog.Builder(this);
		dlgError.setTitle(strTitle);
		dlgError.setMessage(strErrorDescr)
		.setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alertError = dlgError.create();
		alertError.show();
    }
    
	/**
	 * Routes the offline error through dlgHandler so it reaches the UI thread.
	 */
	public void showDlgCommunicationError() {
		Message msg = new Message();
		Bundle dataToSend = new Bundle();
    	dataToSend.putString("DLG_TITLE", "Error de comunicaciones");
    	dataToSend.putString("DLG_MESSAGE", "Imposible obtener ningún dato. Debes de activar tu acceso a datos de red o bien conectar tu Smartphone a un router Wifi.");
    	msg.setData(dataToSend);
    	dlgHandler.handleMessage(msg);
	}
	
	/**
	 * Shown by ContinueExecution while the position is still unknown.
	 */
	public void showDlgObtainingPosition() {
		Message msg = new Message();
		Bundle dataToSend = new Bundle();
    	dataToSend.putString("DLG_TITLE", "Un momento...");
    	dataToSend.putString("DLG_MESSAGE", "Intentando obtener tu posición");
    	msg.setData(dataToSend);
    	dlgHandler.handleMessage(msg);
	}
	
    /**
     * Entry point for other screens: a manual selection stores the new province and municipio,
     * which onResume applies when this activity comes back; any other action keeps the save flag
     * and starts a position search whose callback does the rest. A missing LOCATION_ACTION reads
     * as 0.
     */
    public static void receiveExternaData(Bundle dataIN){
    	if (dataIN != null) {
    		m_codeLocationAction = dataIN.getInt("LOCATION_ACTION");
    		if (m_codeLocationAction == Constants.POSITIONING_ACTION.SEARCH_SELECTED_PROVINCIA) {			// Cambio manual de provincia y municipio
    			String strTmp = dataIN.getString("PROVINCIA_TO_CHANGE");
    			if (strTmp != null)
    				m_strNewProvincia = strTmp;
    			m_nNewMunicipio = dataIN.getInt("MUNICIPIO_TO_CHANGE");
        		if (m_locUtilities != null) {
        			if (dataIN.getBoolean("LOCATION_SAVE_CHANGES") == true)
        				m_locUtilities.saveCurrentConfiguration();
				}
    		}
    		else {
    			if (m_locUtilities != null) {
    				// Saved once the position's province is known (uiHandler).
    				m_bSaveLocationChanges = dataIN.getBoolean("LOCATION_SAVE_CHANGES");
    				// The configuration is saved later in uiHandler, once the position's province
    				// is known.
    				m_locUtilities.searchCurrentPosition(m_locationResult);
				}
			}
        }
    }

    /**
     * Rebuilds the four main options in display order; each carries an option type that
     * BuildButtonsMainOptions maps to a click action. Returns true only when all four were added.
     */
    private boolean createMainMenuOptions() {
		boolean bMenuOk = false;
		
		if (m_listMenuOptions != null) {
			m_listMenuOptions.clear();
			m_listMenuOptions = null;
		}
		// Definicion de los datos de texto para la actividad: Vino, Restaurantes, Pintxos, etc...
		m_listMenuOptions = new ArrayList<dataMainMenu>();
		if (m_listMenuOptions == null)
			bMenuOk = false;
		else {
			dataMainMenu dataOption = new dataMainMenu(R.drawable.wine,  "Bares y Cafeterías", "Dónde tomar un café, una copa, un desayuno...", R.id.btnShowBares);
			if (dataOption == null)
				bMenuOk = false;
			else {
				dataOption.setOptionType(Constants.OPTIONS_MENU.SHOW_BARES);						// We are numbering the option to activry the intent
				m_listMenuOptions.add(dataOption);
				// Adding a new option
				
				dataOption = new dataMainMenu(R.drawable.food, "Restaurantes", "Para comer a la Carta, o el Menú del Día", R.id.btnShowRestaurantes);
				if (dataOption == null)
					bMenuOk = false;
				else {
					dataOption.setOptionType(Constants.OPTIONS_MENU.SHOW_RESTAURANTES);					// We are numbering the option to activry the intent
					m_listMenuOptions.add(dataOption);
					// Adding a new option
					
					dataOption = new dataMainMenu(R.drawable.hotel, "Alojamiento", "Dónde dormir o descansar. Sus precios y ofertas", R.id.btnShowHoteles);
					if (dataOption == null)
						bMenuOk = false;
					else {
						dataOption.setOptionType(Constants.OPTIONS_MENU.SHOW_HOTELES);				// We are numbering the option to activry the intent
						m_listMenuOptions.add(dataOption);
						// Adding a new option
						
						dataOption = new dataMainMenu(R.drawable.euro_ofertas, "Ofertas", "Ahorra a través de GastePOTE", R.id.btnShowOfertas);
						if (dataOption == null)
							bMenuOk = false;
						else {
							dataOption.setOptionType(Constants.OPTIONS_MENU.SHOW_OFERTAS);			// We are numbering the option to activry the intent						
							m_listMenuOptions.add(dataOption);
							bMenuOk = true;
						}
					}
				}
			}
		}
		return bMenuOk;
	}
	
	/**
	 * Wraps each option's layout by its id in a RelativeLayoutButton, sets its texts and icon, and
	 * attaches the action for its type; a null entry stops the loop and makes the method return
	 * false.
	 */
	private boolean BuildButtonsMainOptions(Context context){
		boolean bValRet = false;
		int option = 0;
		RelativeLayoutButton btnCustom = null;
		
		if (m_listMenuOptions != null) {
			bValRet = true;
			int numOptions = m_listMenuOptions.size();
			while ((option < numOptions) && (bValRet == true)) {
				dataMainMenu data = m_listMenuOptions.get(option);
				if (data == null)
					bValRet = false;
				if (bValRet == true) {
					btnCustom = new RelativeLayoutButton(context, data.getIdButton());
					if (btnCustom != null) {
						// Configurar los textos
						btnCustom.setText(R.id.txtOption, data.getOption());
						btnCustom.setText(R.id.txtDetails, data.getDetailOption());
						// Configuramos la imagen o icono
						btnCustom.setImageResource(R.id.icon_image, data.getIdIcon());
					}
				}
				if (bValRet == true) {
					switch (data.getOptionType()) {
					case Constants.OPTIONS_MENU.SHOW_BARES:
						// Bares y Cafeterias
						btnCustom.setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View v)
							{
								ExecuteOption(Constants.OPTIONS_MENU.SHOW_BARES);
							}
						});
						break;
					case Constants.OPTIONS_MENU.SHOW_RESTAURANTES:
						// Restaurantes
						btnCustom.setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View v)
							{
								ExecuteOption(Constants.OPTIONS_MENU.SHOW_RESTAURANTES);
							}
						});
						break;
					case Constants.OPTIONS_MENU.SHOW_HOTELES:
						// Alojamiento
						btnCustom.setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View v)
							{
								ExecuteOption(Constants.OPTIONS_MENU.SHOW_HOTELES);
							}
						});
						break;
					case Constants.OPTIONS_MENU.SHOW_OFERTAS:
						// Ofertas
						btnCustom.setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View v)
							{
								ExecuteOption(Constants.OPTIONS_MENU.SHOW_OFERTAS);
							}
						});
						break;
					}
				}
				option++;
			}
		}
		return bValRet;
	}
	
	// Option defined 4 main:
	// 	Bares, Cafeterías y Chupiterías = Desayuno, tapeo y copas por la noche
	// 	Restaurantes = Salir a comer o cenar, Comer el menú del día
	//  Hoteles = Casas Rurales y hoteles de otro tipo
	//  Ofertas
	
	private void ExecuteOption(int _option) {
		switch (_option) {
		case Constants.OPTIONS_MENU.SHOW_BARES:				// Bares, cafeterías y chupiterías
			if (ContinueExecution()) {					// We have already data and the status is correct
				Intent intentSearchBares = new Intent(this, ActivitySelectBares.class);
				Bundle bundleSelection = new Bundle();
				bundleSelection.putString("PROVINCIA", m_strProvincia);	// Send the provincia to activity
				bundleSelection.putInt("MUNICIPIO", m_nMunicipio);			// Send the municipio to activity
				intentSearchBares.putExtras(bundleSelection);
				startActivity(intentSearchBares);
			}
			break;

		case Constants.OPTIONS_MENU.SHOW_RESTAURANTES:				// Restaurantes
			if (ContinueExecution()) {					// We have already data and the status is correct
				Intent intentSearchRestaurantes = new Intent(this, ActivitySelectRestaurantes.class);
				Bundle bundleSelection = new Bundle();
				bundleSelection.putString("PROVINCIA", m_strProvincia);
				bundleSelection.putInt("MUNICIPIO", m_nMunicipio);
				intentSearchRestaurantes.putExtras(bundleSelection);
				startActivity(intentSearchRestaurantes);
			}
			break;

		case Constants.OPTIONS_MENU.SHOW_HOTELES:				// Alojamiento
			if (ContinueExecution()) {					// We have already data and the status is correct
				Intent intentSearchAlojamiento = new Intent(this, ActivitySelectAlojamientos.class);
				Bundle bundleSelection = new Bundle();
				bundleSelection.putString("PROVINCIA", m_strProvincia);
				bundleSelection.putInt("MUNICIPIO", m_nMunicipio);
				intentSearchAlojamiento.putExtras(bundleSelection);
				startActivity(intentSearchAlojamiento);
			}
			break;

		case Constants.OPTIONS_MENU.SHOW_OFERTAS:				// Ofertas
			if (ContinueExecution()) {					// We have already data and the status is correct
				Intent intentSearchOferta = new Intent(this, ActivitySelectOfertas.class);
				Bundle bundleSelection = new Bundle();
				bundleSelection.putString("PROVINCIA", m_strProvincia);
				bundleSelection.putInt("MUNICIPIO", m_nMunicipio);
				intentSearchOferta.putExtras(bundleSelection);
				startActivity(intentSearchOferta);
			}
			break;
			
		case Constants.OPTIONS_MENU.SHOW_EVENTS:				// Eventos
			if (ContinueExecution()) {					// We have already data and the status is correct
				Intent intentSearchEventos = new Intent(this, ActivitySelectEventos.class);
				// The events screen is opened with the PICK action.
				intentSearchEventos.setAction("android.intent.action.PICK");
				Bundle bundleSelection = new Bundle();
				bundleSelection.putString("PROVINCIA", m_strProvincia);
				bundleSelection.putInt("MUNICIPIO", m_nMunicipio);
				intentSearchEventos.putExtras(bundleSelection);
				startActivity(intentSearchEventos);
			}
			break;
			
		case Constants.OPTIONS_MENU.SHOW_TAPAS:				// El Tapeo
			if (ContinueExecution()) {					// We have already data and the status is correct
				ShowIntentTapeoByProvincia();
			}
			break;
			
		case Constants.OPTIONS_MENU.SHOW_MAPAS:				// Ubicarse en el Mapa
			if (ContinueExecution()) {					// We have already data and the status is correct
				Intent intent = new Intent(this, TabernaMap.class);
				Bundle bundleSelection = new Bundle();
				bundleSelection.putBoolean("SEL_MULTIPLE", true);
	    		bundleSelection.putString("TITLE_ACTIONBAR", "En el mapa...");
	    		bundleSelection.putString("PROVINCIA", m_strProvincia);
	    		intent.putExtras(bundleSelection);
	    		startActivity(intent);
			}
			break;
			
		case Constants.OPTIONS_MENU.UBICACION:			// Configuración de la Provincia donde nos ubicamos
			if (ContinueExecution()) {					// We have already data and the status is correct
				Intent intent = new Intent(this, ActivityConfigLocalizer.class);
				startActivity(intent);
			}
			break;
			
		case Constants.OPTIONS_MENU.INFO_GASTEPOTE:			// GastePOTE & Eventos
			// The info screen needs a connection and a province code that parses to a value above
			// 0; "01" gives 1 and opens it, while "00" gives 0 and does nothing.
			boolean bIsConnectMode = Utils.isInternetEnabled(m_contextApp);
			if (!bIsConnectMode)
				showDlgCommunicationError();
			else {
				if ((m_strProvincia != null) && (Integer.valueOf(m_strProvincia) > 0)) {
		    		Intent intent = new Intent(getApplicationContext(), GastePOTE_informa.class);
		    		Bundle bundleSelection = new Bundle();
					bundleSelection.putString("PROVINCIA", m_strProvincia); // Send the provincia to activity
					bundleSelection.putInt("TIPO_INFO", 1);
		    		intent.putExtras(bundleSelection);
		    		startActivity(intent);
				}
			}
		}
	}
	
	/**
	 * Opens the tapas selection for the current province and municipio.
	 */
	private void ShowIntentTapeoByProvincia() {
		Intent intentTapeo = new Intent(this, ActivitySelectPPote.class);
		Bundle bundleSelection = new Bundle();
		bundleSelection.putString("PROVINCIA", m_strProvincia);	// Send the provincia to activity
		bundleSelection.putInt("MUNICIPIO", m_nMunicipio);			// Send the municipio to activity
		intentTapeo.putExtras(bundleSelection);
		startActivity(intentTapeo);
	}
	
	/**
	 * Only attaches click handlers to the five secondary buttons that exist in the layout; it
	 * returns true in every case.
	 */
	private boolean PrepareSecondaryButtons(Context _context) {
		// Por el momento solo prepara los manejadores
		boolean bValRet = true;
		Button btnEvents = (Button) findViewById(R.id.btnEvents);
		if (btnEvents != null) {
			btnEvents.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					ExecuteOption(Constants.OPTIONS_MENU.SHOW_EVENTS);
				}
			});
		}
		Button btnPintxoTapa = (Button) findViewById(R.id.btnTapeo);
		if (btnPintxoTapa != null) {
			btnPintxoTapa.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					ExecuteOption(Constants.OPTIONS_MENU.SHOW_TAPAS);
				}
			});
		}
		Button btnMapas = (Button) findViewById(R.id.btnMapas);
		if (btnMapas != null) {
			btnMapas.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					ExecuteOption(Constants.OPTIONS_MENU.SHOW_MAPAS);
				}
			});
		}
		Button btnUbicacion = (Button) findViewById(R.id.btnUbicacion);
		if (btnUbicacion != null) {
			btnUbicacion.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					ExecuteOption(Constants.OPTIONS_MENU.UBICACION);
				}
			});
		}
		Button btnGastePOTE = (Button) findViewById(R.id.btnGastePOTE);
		if (btnGastePOTE != null) {
			btnGastePOTE.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					ExecuteOption(Constants.OPTIONS_MENU.INFO_GASTEPOTE);
				}
			});
		}
		return bValRet;
	}
	
	/**
	 * Downloads and decodes the advert image on a background thread; result 1 means a bitmap was
	 * decoded.
	 */
	class DownloadFrontImage extends AsyncTask<String, Void, Integer>				// Obtener la imagen de la publicidad
	{
		Bitmap bm = null;
		
		@Override
		protected void onPreExecute() { }
        
		@Override
		protected Integer doInBackground(String... url) {
			Integer result = 0;
			try {
				URL aURL = new URL(url[0]);
				URLConnection conn = aURL.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				// The streams are closed after decoding; failures leave the result at 0.
				bm = BitmapFactory.decodeStream(bis);
				bis.close();
				is.close();
				if (bm != null)
					result = 1;
			}
			catch (IOException e) {
				e.getMessage();
			}
			catch (Exception e) {
				e.getMessage();
			}
			return result;
		}

		protected void onProgressUpdate(Void par) { }

		/**
		 * Runs on the UI thread and passes the bitmap with id 9999 to onResponseDownloadedBitmap,
		 * which saves it only for the ids it recognises.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1)
				onResponseDownloadedBitmap(true, 9999, bm);
		}
	}
	
	
    /**
     * Push-notification target held back while a query is in flight, and started by the reply
     * handler.
     */
    Intent intentFromNotification;
    private CustomTimer fromNotificationTimer;
    private ProgressDialog progressDialog;
    /**
     * Context of this activity, used to build intents from inner listeners.
     */
    Context m_thisContext;
    /**
     * Push message dialog; set to null when it is dismissed.
     */
    private DlgPushNotification g_dlgPushNotif;
    
    /**
     * Set in onCreate; used where the download and file helpers need a Context.
     */
    private Context m_contextApp;
    
    /**
     * When the timer fires it stops itself and, if a progress dialog is still showing, replaces it
     * with a data-error alert.
     */
    private Runnable timerCtrlFromNotification = new Runnable()
    {
    		@Override
    		public void run()
    		{
    			fromNotificationTimer.stop();
    			fromNotificationTimer = null;

    			if (progressDialog != null) {
    				progressDialog.dismiss();
    				progressDialog = null;
    				
    				AlertDialog alertDialog = new AlertDialog.Builder(ReviewCriteria.this).create();
    				alertDialog.setTitle("Error accediendo a datos");
    				alertDialog.setMessage("No se han podido obtener todos los datos necesarios");
    				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    			        }
    			   });
    			  alertDialog.show();
    			}
    		}
    };
    
    /**
     * Built by createMainMenuOptions and read by BuildButtonsMainOptions.
     */
    private ArrayList<dataMainMenu> m_listMenuOptions = null;										// List of main menu options
    
    private ImageView m_imgPortada = null;															// Imagen de la pantalla donde hay algun evento, taberna, etc...
    /**
     * 0 means the whole province and -1 not yet set; it is sent to each selection screen.
     */
    public int m_nMunicipio = -1;
	private String m_strNewPublicitaryImage = null;													// Nueva imagen publicitaria
	private String m_strActualFilePubliImg = null;													// Imagen publicitaria actual
	/**
	 * Set from "img_publi_id" in each reply; 0 blocks taps on the advert.
	 */
	private int m_idLocalPubliImg = 0;																// Id del local o evento con imagen de publicidad

    /**
     * Each touch listener returns true, consuming the event, and opens its screen from onTouch.
     */
    public View.OnTouchListener touchListenerBares =  new View.OnTouchListener() {
    	public boolean onTouch(View v, MotionEvent event) 
    	{
    		Intent intent = new Intent(getApplicationContext(), ResultsList.class);
    		Bundle bundle = new Bundle();
    		bundle.putBoolean("SEL_MULTIPLE", true);
    		intent.putExtras(bundle);
    		startActivity(intent);
    		return true;
    	}
    };
	public View.OnTouchListener touchListenerPintxoPote =  new View.OnTouchListener() {
    	public boolean onTouch(View v, MotionEvent event) 
    	{
    		Intent intent = new Intent(getApplicationContext(), ResultsList.class);
    		Bundle bundle = new Bundle();
    		bundle.putBoolean("SEL_MULTIPLE", true);
    		intent.putExtras(bundle);
    		startActivity(intent);
    		return true;
    	}
    };
	public View.OnTouchListener touchListenerTop =  new View.OnTouchListener() {
    	public boolean onTouch(View v, MotionEvent event) 
    	{
    		// Shows only a short toast.
    		Toast.makeText(getBaseContext(), "Top", Toast.LENGTH_SHORT).show();
    		return true;
    	}
    };
	public View.OnTouchListener touchListenerInfo =  new View.OnTouchListener() {
    	public boolean onTouch(View v, MotionEvent event) 
    	{
    		Toast.makeText(getBaseContext(), "Información", Toast.LENGTH_SHORT).show();
    		return true;
    	}
    };
    public View.OnTouchListener touchListenerMapa =  new View.OnTouchListener() {
    	public boolean onTouch(View v, MotionEvent event) 
    	{
    		Intent intent = new Intent(getApplicationContext(), TabernaMap.class);
    		Bundle bundleSelectionToMap = new Bundle();
    		bundleSelectionToMap.putBoolean("SEL_MULTIPLE", true);
    		intent.putExtras(bundleSelectionToMap);
    		startActivity(intent);
    		return true;
    	}
    };
    
	/**
	 * Called directly with handleMessage rather than through a queue: it stores the position's
	 * province with municipio 0, the postal code and any coordinates, saves the configuration when
	 * asked, then posts the venue fetch to the UI thread.
	 */
	private Handler uiHandler = new Handler() {											// Maneja los mensajes procedentes de actualizaciones de la interfaz de usuario
		@Override
		public void handleMessage(Message msg) {
			if (msg != null)
				ProcessMessage(msg);
		}
		
		private void ProcessMessage(Message msg) {
    		Bundle bundleIn = msg.getData();
    		ReviewCriteria.m_strProvincia = bundleIn.getString("LOC_PROVINCIA");
    		ReviewCriteria.m_strNewProvincia = ReviewCriteria.m_strProvincia;
    		// A position queries its whole province, as mode 1 does in onCreate.
    		m_nMunicipio = 0;
    		ReviewCriteria.m_nNewMunicipio = m_nMunicipio;
    		ReviewCriteria.m_strPostalCode = bundleIn.getString("LOC_POSTAL_CODE");
    		ReviewCriteria.m_strLatitudeLocation = bundleIn.getString("LOC_LATITUDE");
    		ReviewCriteria.m_strLongitudeLocation = bundleIn.getString("LOC_LONGITUDE");
			if (bundleIn.getBoolean("LOCATION_SAVE_CHANGES") && (ReviewCriteria.m_locUtilities != null))
				ReviewCriteria.m_locUtilities.saveCurrentConfiguration();
			// Begin activity to get results of current municipio o provincia
			runOnUiThread(new Runnable()
			{
				public void run() {
					ObtenerSeleccionTabernas();
				}
			});
		}
	};
	
	/**
	 * Shows the titled dialog in the message on the UI thread, whatever thread called
	 * handleMessage.
	 */
	private Handler dlgHandler = new Handler() {										// Muestra los dialogos de error o aviso
		@Override
		public void handleMessage(Message msg) {
			if (msg != null)
				ProcessMessage(msg);
		}
		
		private void ProcessMessage(Message msg) {
			Bundle bundleIn = msg.getData();
			final String strTitle = bundleIn.getString("DLG_TITLE");
			final String strErrorDescr = bundleIn.getString("DLG_MESSAGE");
			runOnUiThread(new Runnable() {
				public void run() {
					showDlgError(strTitle, strErrorDescr);
				}
			});
		}
	};
	
}
