/*
 * Shows pubs, restaurants or lodgings on a map and draws a walking or driving route from the
 * user's position to a chosen one. onCreate builds the action bar and filter buttons, then polls
 * ReviewCriteria until its data is ready before ContinueInizialization fills
 * m_listGeoPointsTabernas, centres the map and, for a single place, asks for a route. Routes are
 * fetched on a worker thread and passed to mHandler, which swaps in a MapOverlay that draws the
 * markers, the user's position and the route. The overlay's touch handler picks a destination or
 * opens its detail; after the menu's fix-position item, a tap sets a simulated position instead.
 * Static fields such as actualLocation, localTimer and the update frequency are shared between the
 * static action-bar entry point and any instance.
 */
package org.renrero.gastepote;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabernaMap extends MapActivity {

	/**
	 * Codes carried in the action-bar intents and read back by timerMethodFromActionBar to choose
	 * walking, driving or Street View.
	 */
	private final int ACTION_PERFORMED_WALKING = 1;
	private final int ACTION_PERFORMED_DRIVING = 2;
	private final int ACTION_PERFORMED_STREET_VIEW = 3;
	/**
	 * Static so the static receivedActionFromActionBar path and the runnables can reach the bar;
	 * onCreate replaces it on each new instance.
	 */
	static ActionBar actionBar;
	/**
	 * Current or simulated user position in degrees; route requests start here and the overlay
	 * draws it. Static, so it is shared by any instance.
	 */
	public static Location actualLocation = null;
	/**
	 * Chooses the route mode: drivePointToPoint passes it to the URL builder and drawPath picks
	 * green for walking, red for driving.
	 */
	public boolean m_bWalkingGo;
							
    public MapView mapView; 
    private LocationManager myLocationManager = null;
	private MyLocation myLocation = null;
	
	//A los efectos de reaccionar sobre el icono del mapa debe ser una lista con todos los puntos
    public List<GeoPoint> m_listGeoPointsTabernas;
	/**
	 * Destination of the route. It holds the very GeoPoint object stored in
	 * m_listGeoPointsTabernas, so the touch handler can compare by reference.
	 */
	public GeoPoint m_pointToPath = null;
	/**
	 * Set once a route has been requested; locationResult then redraws the route from each new
	 * fix.
	 */
	public boolean m_bPathDrawned = false;
	
	//Locales a mostrar en el mapa
	public ArrayList<Taberna> m_localsToMap = null;
	
	/**
	 * True between the menu's fix-position item and the next tap-up, which then sets the simulated
	 * position instead of selecting a place.
	 */
	private boolean m_bOnPositionFixing = false;
	/**
	 * True after a tapped position has been applied; onResume then leaves location updates off so
	 * the simulated point is not overwritten.
	 */
	private boolean m_bPositionFixex = false;
	/**
	 * Menu choice for position updates: -1, 0, 5 or 10, read by onResume and
	 * SetFrequencyActualizePosition.
	 */
	private static int m_nFrequencyActualizePosition = 0;
	/**
	 * Timer that delays the action-bar request into timerMethodFromActionBar; null until onCreate
	 * runs, so earlier requests are dropped.
	 */
	private static CustomTimer localTimer = null;
	
	public String tabernaName="";
	public String tabernaDirection="";
	private String strTabernaPosSelected = "";
	
	/**
	 * Set to this activity in onCreate; used as the Context for the detail intent built inside
	 * MapOverlay.
	 */
	public Context contextParent;
	/**
	 * True for a multi-place selection from ReviewCriteria, false for the single place in
	 * PubliGeneral.m_currentTaberna.
	 */
	private boolean bAllSelection = false;
	/**
	 * Created with the activity, so the timers' runnables are posted to the main thread.
	 */
	private Handler hdlTimer = new Handler();
	
    /**
     * Polling timer used only while ReviewCriteria is still loading; created lazily in onCreate.
     */
    private CustomTimer localTimerData = null;
	/**
	 * Bundle describing the current selection: the intent's extras, the saved state, or one built
	 * by a filter button.
	 */
	private Bundle extras = null;
	
	/**
	 * Pending action-bar request; 0 means none. Static because receivedActionFromActionBar sets it
	 * without an instance.
	 */
	static int m_actionPerformedFromActionBar = 0;
	
	/**
	 * Polls each timer tick; once ReviewCriteria stops waiting it stops polling, hides the
	 * progress bar and finishes setup with the stored extras.
	 */
	private Runnable timerMethod =  new Runnable() {
		   public void run() {
				if (!WaitingForDataResults()){
					localTimerData.stop();
					actionBar.setProgressBarVisibility(View.GONE);
					ContinueInizialization(extras);
				}
			}
	};
		
	/**
	 * Stops localTimer before acting, then runs the requested route or Street View call and resets
	 * the request to 0 so it is not repeated.
	 */
	private Runnable timerMethodFromActionBar =  new Runnable() {
		   public void run() {
				localTimer.stop();
				if (m_actionPerformedFromActionBar!=0){
					if (m_actionPerformedFromActionBar==ACTION_PERFORMED_WALKING){
						setPathToWalking();
					}
					else { if (m_actionPerformedFromActionBar==ACTION_PERFORMED_DRIVING){
								setPathToDriving();
					       }
						   else { if (m_actionPerformedFromActionBar==ACTION_PERFORMED_STREET_VIEW){
							   			setIntentStreetView();
						   			}
					       }
					}
					m_actionPerformedFromActionBar = 0;
				}
		   }
	};
	/**
	 * Sets up the action bar, restores the selection mode and defers the map setup until
	 * ReviewCriteria has its data.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Android requires window features to be requested before setContentView, so this call
		// must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		try {
			setContentView(R.layout.map_taberna);
			actionBar = (ActionBar) findViewById(R.id.actionbar);	
			actionBar.setHomeAction(new ActionBar.IntentAction(this, createIntentHome(this), R.drawable.home));
			actionBar.setTitle(Utils.getGenericTitleActionBar(ReviewCriteria.getCurrentProvincia(), 0));    	
	    	
			// Each action opens OptionSelectFromActionBar carrying one ACTION_PERFORMED code.
			ActionBar.Action andandoAction = new ActionBar.IntentAction(this, createIntentForReturnOption(this, ACTION_PERFORMED_WALKING), R.drawable.andando);
			actionBar.addAction(andandoAction);
	    	ActionBar.Action conduciendoAction = new ActionBar.IntentAction(this, createIntentForReturnOption(this, ACTION_PERFORMED_DRIVING), R.drawable.conduciendo);
	    	actionBar.addAction(conduciendoAction);
	    	ActionBar.Action streetviewAction = new ActionBar.IntentAction(this, createIntentForReturnOption(this, ACTION_PERFORMED_STREET_VIEW), R.drawable.street_view);
	    	actionBar.addAction(streetviewAction);
	    	
	    	// Prepared here so a later receivedActionFromActionBar call has a timer to start.
	    	localTimer = new CustomTimer(hdlTimer, timerMethodFromActionBar, 200);
	    	
	    	m_bOnPositionFixing = false;

	    	//Leemos los extras a partir de los parámetros del Intent que llama
	        contextParent = this; 
	        extras = getIntent().getExtras();
			// Saved state wins over the intent's extras; when present it also becomes extras,
			// which ContinueInizialization reads.
			if (savedInstanceState != null || extras != null) {
				if (savedInstanceState != null) {
					bAllSelection = savedInstanceState.getBoolean("SEL_MULTIPLE");
					// WALKING_GO is read only for a single place, since only that case draws a
					// route at once.
					if (!bAllSelection){
						m_bWalkingGo = savedInstanceState.getBoolean("WALKING_GO");
					}
					extras = savedInstanceState;
				}
				else {
					bAllSelection = extras.getBoolean("SEL_MULTIPLE");
					if (!bAllSelection){
						m_bWalkingGo = extras.getBoolean("WALKING_GO");
					}
					super.onSaveInstanceState(extras);
				}
			}

			// Sizes are zero until layout, so the buttons are resized from a global layout
			// callback that removes itself after its first run.
			final RelativeLayout relative_layout = (RelativeLayout)findViewById(R.id.layout_map);
			ViewTreeObserver observer = relative_layout.getViewTreeObserver();
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {
						int heightLayout = relative_layout.getHeight();
						int widthLayout = relative_layout.getWidth();
						redrawButtons(heightLayout, widthLayout);
						@SuppressWarnings("deprecation")
						ViewTreeObserver obs = relative_layout.getViewTreeObserver();
						obs.removeGlobalOnLayoutListener(this);
				}
			});

			AddListenersToButtons();
			
		    // If the lists are still loading, setup waits on the 200-tick polling timer with the
		    // progress bar showing; otherwise it goes on at once.
		    if (WaitingForDataResults()){
		    	if (localTimerData == null)
		    		localTimerData = new CustomTimer(hdlTimer, timerMethod, 200);
		    	localTimerData.start();
		    	actionBar.setProgressBarVisibility(View.VISIBLE);
		    }else{
				ContinueInizialization(extras);
		    }
		    
		} catch (Exception e) {
			// A map that could not be set up is not left half-made.
			finish();
		}
	}
	
	/**
	 * Builds the point list from the current selection, resets the overlay, centres the map and,
	 * for one place, requests a route. Filter buttons call it again with a new bundle.
	 */
	private void ContinueInizialization(Bundle _extras){
		if (bAllSelection) {
			m_localsToMap = ReviewCriteria.GetSelection(_extras);
			// The title is read and written back unchanged.
			String strTitleActionBar = actionBar.getTitle();
			actionBar.setTitle(strTitleActionBar);								
		}

		//Location manager
		myLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// A filter button keeps the running MyLocation, whose updates and timer go on.
		if (myLocation == null)
			myLocation = new MyLocation(myLocationManager);
		// Seeds actualLocation with the last known fix so a route can be drawn before any update
		// comes.
		actualLocation = myLocation.getLastLocation();

		//Map
		mapView = (MapView) findViewById(R.id.mapView);     
		mapView.setBuiltInZoomControls(true);  
		// A fresh marker-only overlay replaces every existing one, so a route drawn before a new
		// selection is removed.
		MapOverlay mapOverlay = new MapOverlay();
		List<Overlay> listOfOverlays = mapView.getOverlays();
		listOfOverlays.clear();
		listOfOverlays.add(mapOverlay);   
		
		// A new selection clears the simulated-position mark, letting onResume restart updates.
		m_bPositionFixex = false;

		//Save as List of Places
		m_listGeoPointsTabernas = new ArrayList<GeoPoint>();
		// The list is rebuilt from scratch on each call, one entry per place.
		GeoPoint geoTmp = null;

		//Puntos seleccionados
		if (!bAllSelection){
				//Taberna específica
				if (PubliGeneral.m_currentTaberna!=null){
					String tabernaName = PubliGeneral.m_currentTaberna.getDirection();
					int tabernaID = PubliGeneral.m_currentTaberna.getID();
					// Coordinates are strings in degrees scaled to microdegrees; "43.5" becomes
					// 43500000. This is also the route destination.
					geoTmp = new GeoPoint((int)(Double.parseDouble(PubliGeneral.m_currentTaberna.getLatitude()) * 1000000),
					(int)(Double.parseDouble(PubliGeneral.m_currentTaberna.getLongitud()) * 1000000));
					m_listGeoPointsTabernas.add(geoTmp);
					m_pointToPath = geoTmp;
				}
		}
		else{
				// Each local yields one entry, null when its coordinates are missing, so list
				// index idx matches m_localsToMap index idx; the touch handler depends on this.
				if (m_localsToMap.size() > 0){
					//Pintamos todos los locales seleccionados
					for (int idx=0; idx<m_localsToMap.size(); idx++){
						String tabernaName = m_localsToMap.get(idx).getDirection();
						int tabernaID = m_localsToMap.get(idx).getID();
						geoTmp = GetGeolocation(m_localsToMap.get(idx).getLatitude(), m_localsToMap.get(idx).getLongitud());
						m_listGeoPointsTabernas.add(geoTmp);
					}
				}
		}
		
		// The map centres on the first point at zoom 16. An empty list, or a first point without
		// coordinates, leaves the camera where it was.
		if (m_listGeoPointsTabernas.size() > 0 && m_listGeoPointsTabernas.get(0) != null){
			//Movemos al primer punto
			MapController mapController = mapView.getController();
			mapController.animateTo(m_listGeoPointsTabernas.get(0));
			mapController.setZoom(16);
		}
		
		//Fix del mapa
		mapView.invalidate();
		
		//Caso de selección de un solo punto
		if (!bAllSelection) {
			// Only the single-place case routes at once; multi-place waits for a tapped
			// destination and an action-bar request.
			if (m_bWalkingGo){
				setPathToWalking();
			}
			else {
				setPathToDriving();
			}
		}
	}
	
	
	/**
	 * Sizes each filter button to a tenth of the layout height and a fifth of its width; an 800 by
	 * 480 layout gives 80 by 96. Missing buttons are skipped.
	 */
	private void redrawButtons(int heightLayout, int widthLayout){
		//Redibujamos en consecuencia
		ViewGroup.LayoutParams paramsView;
		Button btnTabernasVerTodo = null;
		Button btnTabernasVerBares = null;
		Button btnTabernasVerRestaurantes = null;
		Button btnTabernasVerMenuDelDia = null;
		Button btnTabernasVerAlojamiento = null;
		
		RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.layout_map);
		btnTabernasVerTodo = (Button)findViewById(R.id.btnMapVerTodo);
		if (btnTabernasVerTodo!=null){
			paramsView = btnTabernasVerTodo.getLayoutParams();
			paramsView.height = heightLayout/10;
			paramsView.width = widthLayout/5;
			btnTabernasVerTodo.setLayoutParams(paramsView);
		}
		btnTabernasVerBares = (Button)findViewById(R.id.btnMapVerBares);
		if (btnTabernasVerBares!=null){
			paramsView = btnTabernasVerBares.getLayoutParams();
			paramsView.height = heightLayout/10;
			paramsView.width = widthLayout/5;
			btnTabernasVerBares.setLayoutParams(paramsView);
		}
		btnTabernasVerRestaurantes = (Button)findViewById(R.id.btnMapVerRestaurantes);
		if (btnTabernasVerRestaurantes!=null){
			paramsView = btnTabernasVerRestaurantes.getLayoutParams();
			paramsView.height = heightLayout/10;
			paramsView.width = widthLayout/5;
			btnTabernasVerRestaurantes.setLayoutParams(paramsView);
		}
		btnTabernasVerMenuDelDia = (Button)findViewById(R.id.btnMapVerMenuDelDia);
		if (btnTabernasVerMenuDelDia!=null){
			paramsView = btnTabernasVerMenuDelDia.getLayoutParams();        		
	    	paramsView.height = heightLayout/10;
			paramsView.width = widthLayout/5;
			btnTabernasVerMenuDelDia.setLayoutParams(paramsView);
		}
		btnTabernasVerAlojamiento = (Button)findViewById(R.id.btnMapVerAlojamiento);
		if (btnTabernasVerAlojamiento!=null){
			paramsView = btnTabernasVerAlojamiento.getLayoutParams();        		
			paramsView.height = heightLayout/10;
			paramsView.width = widthLayout/5;
			btnTabernasVerAlojamiento.setLayoutParams(paramsView);
		}
		//Invalidate
		relativeLayout.invalidate();
	}

	/**
	 * Wires each filter button present in the layout to BuildSelection with its own id; the return
	 * value is always true.
	 */
	private boolean AddListenersToButtons(){
		//Click Listeners de los botones de selección
		boolean bValRet = true;
		
		Button btnTabernasVerTodo = (Button)findViewById(R.id.btnMapVerTodo);
		if (btnTabernasVerTodo!=null){
			btnTabernasVerTodo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BuildSelection(R.id.btnMapVerTodo);
				}
			});
		}

		Button btnTabernasVerBares = (Button)findViewById(R.id.btnMapVerBares);
		if (btnTabernasVerBares!=null){
			btnTabernasVerBares.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BuildSelection(R.id.btnMapVerBares);
				}
			});
		}
		
		Button btnTabernasVerRestaurantes = (Button)findViewById(R.id.btnMapVerRestaurantes);
		if (btnTabernasVerRestaurantes!=null){
			btnTabernasVerRestaurantes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BuildSelection(R.id.btnMapVerRestaurantes);
				}
			});
		}
		
		Button btnTabernasVerMenuDelDia = (Button)findViewById(R.id.btnMapVerMenuDelDia);
		if (btnTabernasVerMenuDelDia!=null){
			btnTabernasVerMenuDelDia.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BuildSelection(R.id.btnMapVerMenuDelDia);
				}
			});
		}
		
		Button btnTabernasVerAlojamiento = (Button)findViewById(R.id.btnMapVerAlojamiento);
		if (btnTabernasVerAlojamiento!=null){
			btnTabernasVerAlojamiento.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BuildSelection(R.id.btnMapVerAlojamiento);
				}
			});
		}
		
		return bValRet;
	}

	/**
	 * Turns a filter button into a multi-selection bundle and rebuilds the map from it. The bundle
	 * becomes extras, so a rotation keeps the filter.
	 */
	private void BuildSelection(int idButtonSelection) {
		extras = new Bundle();
		boolean bRefreshScreen = true;
		extras.putBoolean("SEL_MULTIPLE", true);
		bAllSelection = true;
		switch (idButtonSelection) {
	        case R.id.btnMapVerTodo:{
	        		//Ya seteado
	        		break;
	        }	
	        case R.id.btnMapVerBares:{
        			//Ya estaba seteado por defecto
        			break;
        	}
	        case R.id.btnMapVerRestaurantes:{
	        		extras.putBoolean("SEL_RESTAURANTE", true);
	        		break;
	        }	
	        case R.id.btnMapVerMenuDelDia:{
	        		extras.putBoolean("SEL_MENU_DEL_DIA", true);
	        		break;
	        }	
	        // Lodging asks for the full star range, from HOTEL_1 to OTROS.
	        case R.id.btnMapVerAlojamiento:{
	        		extras.putBoolean("SEL_HOTELES", true);
	        		extras.putInt("MIN_STAR", Constants.ALOJAMIENTO.HOTEL_1);
	        		extras.putInt("MAX_STAR", Constants.ALOJAMIENTO.OTROS);
	        		break;
	        }	
	        // An unknown id still leaves extras and bAllSelection changed, but the map is not
	        // rebuilt.
	        default:{
	        	   //No dibujamos nada
	        	   bRefreshScreen = false;
	        	   break;
	        }
		}
		
		if (bRefreshScreen){
			ContinueInizialization(extras);
		}
		
	}
	
	private boolean WaitingForDataResults(){
		//Obtenemos el estado de los listados
		return ReviewCriteria.isWaitingForResults();
	}
	
	/**
	 * Static entry point for an action-bar request. The action runs later from
	 * timerMethodFromActionBar; with no activity set up yet the request is dropped.
	 */
	public static void receivedActionFromActionBar(int _actionPerformed){
		if (localTimer!=null){
			m_actionPerformedFromActionBar = _actionPerformed;
			localTimer.start();		
		}
	}

	/**
	 * Returns null unless both strings are non-null and non-empty; otherwise converts degrees to
	 * microdegrees, "-2.67" to -2670000.
	 */
	private GeoPoint GetGeolocation(String pointLatitude, String pointLongitude){
			//Devolvemos la posición obtenida
	        GeoPoint retGeoPoint = null;
			if (pointLatitude!=null && pointLongitude!=null && pointLatitude.length()>0 && pointLongitude.length()>0 ){
				retGeoPoint = new GeoPoint((int)(Double.parseDouble(pointLatitude) * 1000000),
				(int)(Double.parseDouble(pointLongitude) * 1000000)); 
			}
			return retGeoPoint;
	}

	/**
	 * Requests a driving route from actualLocation to m_pointToPath. Both must be set and within
	 * 15 km, else a dialog or a toast explains why.
	 */
	private void setPathToDriving() {
		// Any route request leaves fix-position mode, so the next tap selects a place again.
		m_bOnPositionFixing = false;
		// The E6 values are divided by 1e6 back to degrees: 43500000 gives 43.5.
		if ((actualLocation != null) && (m_pointToPath!=null)) {
			//Comprobar que no estamos a más de 15 Km
			if (isLocationProximed(actualLocation.getLatitude(), actualLocation.getLongitude(), 
								   m_pointToPath.getLatitudeE6()/1e6, m_pointToPath.getLongitudeE6()/1e6)){
				m_bWalkingGo =false;
				drivePointToPoint(actualLocation.getLatitude(), actualLocation.getLongitude(), 
								  m_pointToPath.getLatitudeE6()/1e6, m_pointToPath.getLongitudeE6()/1e6, m_bWalkingGo);
				m_bPathDrawned = true;
			}
			else{
				//Mensaje al usuario
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setTitle("Lo siento...");
				alertDialog.setMessage("...estás a más de 15 Km de distancia de cualquier posible destino. Puedes simular tu posición desde el botón menú de tu dispositivo móvil.");
				alertDialog.setButton("Continuar", new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog, int which) {
						    return;
						  }
				});
				alertDialog.show();
			}
		  }
		else{
				ToastErrorAction(actualLocation, m_pointToPath);
		}
	}
	
	/**
	 * Same checks and messages as setPathToDriving, but sets walking mode, which also turns the
	 * drawn line green.
	 */
	private void setPathToWalking(){
			m_bOnPositionFixing = false;
			if ((actualLocation != null) && (m_pointToPath!=null)) {
				if (isLocationProximed(actualLocation.getLatitude(), actualLocation.getLongitude(), m_pointToPath.getLatitudeE6()/1e6, m_pointToPath.getLongitudeE6()/1e6)){
					//Pintamos en mapa
					m_bWalkingGo =true;
					drivePointToPoint(actualLocation.getLatitude(), actualLocation.getLongitude(), m_pointToPath.getLatitudeE6()/1e6, m_pointToPath.getLongitudeE6()/1e6, m_bWalkingGo);
					m_bPathDrawned = true;
				 }
				else{
					AlertDialog alertDialog = new AlertDialog.Builder(this).create();
					alertDialog.setTitle("Lo siento...");
					alertDialog.setMessage("...te encuentras a una distancia superior a 15 Km de cualquier posible destino. Puedes simular tu posición desde el botón menú de tu dispositivo móvil.");
					alertDialog.setButton("Continuar", new DialogInterface.OnClickListener() {
							  public void onClick(DialogInterface dialog, int which) {
							    return;
							  }
					});
					alertDialog.show();
				}
			  }
			else{
					ToastErrorAction(actualLocation, m_pointToPath);
			}
	}

	/**
	 * True when the two points are at most 15000 metres apart by Location.distanceTo; exactly
	 * 15000 still counts as near.
	 */
	public boolean isLocationProximed(double	_latA, double _lonA, double _latB, double _lonB){
		
		boolean bValRet = true;
		
		// The provider string is only a label; these Locations just carry coordinates for
		// distanceTo.
		Location bLocation = new Location("reverseGeocoded");
		bLocation.setLatitude(_latB); 
		bLocation.setLongitude(_lonB); 
		
		Location aLocation = new Location("reverseGeocoded");
		aLocation.setLatitude(_latA); 
		aLocation.setLongitude(_lonA); 
		
		//Debemos estar a menos de 15 Km en distancia
		if (aLocation.distanceTo(bLocation) > (15 * 1000)) bValRet = false;
		
		return bValRet;
	}

	
	/**
	 * Opens Street View at the destination in degrees through an ACTION_VIEW intent; the other URI
	 * parameters are fixed. Does nothing with no destination.
	 */
	private void setIntentStreetView(){
		if (m_pointToPath!=null){
			String uri = "google.streetview:cbll=" + m_pointToPath.getLatitudeE6()/1e6 + "," + m_pointToPath.getLongitudeE6()/1e6
			        + "&cbp=1,99.56,,1,-5.27&mz=21";

			Intent streetView = new Intent(android.content.Intent.ACTION_VIEW,
			        Uri.parse(uri));

			startActivity(streetView);					
		}
	}
	
	
	/**
	 * An unknown position is reported first; a missing destination only when the position is
	 * known. With both set nothing is shown.
	 */
	private void ToastErrorAction(Location _loc, GeoPoint _to){
			if (_loc == null){
				Toast.makeText(getBaseContext(), "Posición actual desconocida", Toast.LENGTH_SHORT).show();					
			}else{
				if (_to == null){
					Toast.makeText(getBaseContext(),"Selecciona un destino entre los que se muestran", Toast.LENGTH_SHORT).show();					
				}
			}
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The selection shown, the intent's or a filter button's, comes back after a rotation.
		if (extras != null)
			outState.putAll(extras);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Location updates stop whenever the activity leaves the foreground; onResume restarts them.
	 */
	@Override
    public void onPause()
    {
        super.onPause();
    	if (myLocation!=null &&  myLocation.timerRunning()) myLocation.stopLocation();
    }
	
	@Override
    public void onStop()
    {
        super.onStop();
    	if (myLocation!=null && myLocation.timerRunning() ) myLocation.stopLocation();
    }
	
	/**
	 * Restarts updates from the stored frequency unless a simulated position was set or updates
	 * are already running.
	 */
	@Override
    public void onResume()
    {
        super.onResume();
        
    	if (!m_bPositionFixex){
    		if (myLocation!=null){
    			if (!myLocation.timerRunning()){
    				// The last fix replaces actualLocation only when one exists, keeping the old
    				// value otherwise.
    				if (myLocation.getLastLocation()!=null)  actualLocation = myLocation.getLastLocation();
    				// The chosen setting maps to the interval passed: -1 to 30000 with the flag
    				// true; 0, 5 and 10 to 0, 300000 and 600000 (minutes times 60000) with it
    				// false. Other values start nothing.
    				if (m_nFrequencyActualizePosition == -1)
    			        myLocation.updateLocation(locationResult, 30000, true);
    				else{
    					if (m_nFrequencyActualizePosition == 0)
    						myLocation.updateLocation(locationResult, 0, false);
    					else{
    						if (m_nFrequencyActualizePosition == 5)
    							myLocation.updateLocation(locationResult, 300000, false);
    						else{
    							if (m_nFrequencyActualizePosition == 10)
    								myLocation.updateLocation(locationResult, 600000, false);
    						}
    					}
    				}
    			}
    		}
    	}
    }
	
	/**
	 * Required by MapActivity; reports that no route is on screen to the map library.
	 */
	@Override
	protected boolean isRouteDisplayed() {
	    return false;
	}

	/** The menu that the map's notices send the user to: set the position by a tap, and how often it updates. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 to 5 are what onOptionsItemSelected reads: 1 fixes the position, 2 to 5 set
		// the frequency.
		menu.add(Menu.NONE, 1, Menu.NONE, R.string.settings_set_my_position);
		SubMenu frequency = menu.addSubMenu(R.string.settings_freq_act_my_position);
		frequency.add(Menu.NONE, 2, Menu.NONE, R.string.settings_act_mypos_never);
		frequency.add(Menu.NONE, 3, Menu.NONE, R.string.settings_act_mypos_5_minutes);
		frequency.add(Menu.NONE, 4, Menu.NONE, R.string.settings_act_mypos_10_minutes);
		frequency.add(Menu.NONE, 5, Menu.NONE, R.string.settings_act_mypos_on_moving);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids 2 to 5 index the array as id minus 2: id 4 gives index 2, so 10; id 5 gives -1.
		if (item.getItemId() == 1)
			FixPositionOnMap();
		else if (item.getItemId() > 1)
			SetFrequencyActualizePosition(new int[] {0, 5, 10, -1}[item.getItemId() - 2]);
		return true;
	}

    /**
     * Callback for each new fix. It acts only once a destination exists: a drawn route is
     * requested again from the new point, then actualLocation moves there.
     */
    public MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
    	@Override
    	public void gotLocation(Location location) {
    		if (location!=null){
    			if (m_pointToPath!=null){
		    		//Comprobar si tenemos un nuevo geolocation pintando un path existente 
		    		if (m_bPathDrawned){
		    			drivePointToPoint(location.getLatitude(), location.getLongitude(), m_pointToPath.getLatitudeE6()/1e6, m_pointToPath.getLongitudeE6()/1e6, m_bWalkingGo);
		    		}
		    		actualLocation = location;
    			}
        	}
    	}
    };

    /**
     * This Handler is created while the activity is constructed, so it runs on the main thread.
     * The route thread hands off to it because overlays and invalidate() must be touched from the
     * UI thread. The worker's route comes in the message and is kept in mRoad here.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
      	  // The worker's route is stored and wrapped in a new overlay that replaces all others;
      	  // markers still show because the overlay draws them too.
      	  mRoad = (Road) msg.obj;
      	  MapOverlay mapOverlay = new MapOverlay(mRoad,mapView);
      	  List<Overlay> listOfOverlays = mapView.getOverlays();
      	  listOfOverlays.clear();
      	  listOfOverlays.add(mapOverlay);        
      	  mapView.invalidate();  
        }   
      } ;
      private Road mRoad;
      
      
      /**
       * Converts both GeoPoints from microdegrees to degrees and delegates.
       */
      public void drivePointToPoint(GeoPoint pointFrom, GeoPoint pointTo, boolean bWalkingGo){
    	  drivePointToPoint(pointFrom.getLatitudeE6()/1e6, pointFrom.getLongitudeE6()/1e6, pointTo.getLatitudeE6()/1e6, pointTo.getLongitudeE6()/1e6, bWalkingGo );
      }
      
      
      /**
       * The worker thread reads the arguments, so a later call cannot change the ends of a route
       * on its way.
       */
      public void drivePointToPoint(final double latitudeFrom, final double longitudeFrom, final double latitudeTo, final double longitudeTo, final boolean bWalkingGo){
    	  //Inicializar parámetros
    	  m_bWalkingGo = bWalkingGo;
    	  
    	        // Each call starts its own thread, and each result replaces the overlay in
    	        // mHandler, so the last route to arrive is the one shown.
    	        Thread thread = new Thread() {
    	        @Override
    			public void run() {
    	        	  // The mode is passed to the URL builder, so walking and driving fetch
    	        	  // different routes.
    	        	  String url = RoadProvider.getUrlGetDirections(latitudeFrom, longitudeFrom, latitudeTo, longitudeTo, bWalkingGo);
    	              InputStream is = getConnection(url);
    	              // Message what is 0; obj carries the parsed route to mHandler.
    	              mHandler.sendMessage(mHandler.obtainMessage(0, RoadProvider.getRoute(is)));
    	        }
    	      };
    	      thread.start();   
      }
      
      /**
       * Opens the URL and returns its stream, or null after printing the stack trace when the URL
       * is malformed or the connection fails.
       */
      private InputStream getConnection(String url) {
    	    InputStream is = null;
    	    try {
    	          URLConnection conn = new URL(url).openConnection();
    	          is = conn.getInputStream();
    	    } catch (MalformedURLException e) {
    	          e.printStackTrace();
    	    } catch (IOException e) {
    	          e.printStackTrace();
    	    }
    	    return is;
      }
       
      
      /**
       * Only arms the flag and prompts; the position is set by the next tap-up in
       * MapOverlay.onTouchEvent.
       */
      public void FixPositionOnMap(){
    	  m_bOnPositionFixing = true;
    	  	Toast.makeText(getBaseContext(), "Pulsa sobre el punto que deseas simule ser tu ubicación", Toast.LENGTH_SHORT).show();
      }
      
      /**
       * Stores the setting and restarts updates at its interval; 0 only stops them. Nothing
       * changes while myLocation is not created yet. Clears the simulated mark so onResume may
       * restart updates.
       */
      public void SetFrequencyActualizePosition(int minutes){
    	  //Si no hay localización no se lanzará el evento
    	  if (myLocation!=null){
	    	  //Debe reaccionar al settings
	    	  m_nFrequencyActualizePosition = minutes;
	    	  switch (minutes){
	    	  	  	case -1:{
	    	  				if (myLocation!=null) {
	    	  					if (myLocation.timerRunning()) myLocation.stopLocation();
	    	  					myLocation.updateLocation(locationResult, 30000, true);
	    	  				}
	    	  				break;
	    	  			}
	      	  			case 0:{
	      	  				if (myLocation.timerRunning()) myLocation.stopLocation();
	      	  				break;
	      	  			}
	      	  			case 5:{
	      	  				if (myLocation!=null){
	      	  					if (myLocation.timerRunning()) myLocation.stopLocation();
	      	  					myLocation.updateLocation(locationResult, 300000, false);
	      	  				}
	      	  				break;
	      	  			}
	      	  			case 10:{
	      	  				if (myLocation!=null){
	      	  					if (myLocation.timerRunning()) myLocation.stopLocation();
	      	  					myLocation.updateLocation(locationResult, 600000, false);
	      	  				}
	      	  				break;
	      	  			}
	    	  		}
	    	  m_bPositionFixex = false;
    	  }
      }
      
      //Listener del punto del mapa clickado dentro del Overlay
      class MapOverlay extends Overlay
      {
          
    	  /**
    	   * Route shown by this overlay; the no-argument constructor leaves it and mPoints null,
    	   * so only markers are drawn.
    	   */
    	  Road mRoad;
    	  /**
    	   * Route points in microdegrees, built once in the constructor; null when the route has
    	   * no points.
    	   */
    	  ArrayList<GeoPoint> mPoints;
    	  
    	  public MapOverlay(){
    		  //Sin ruta
    	  }
    	  
    	  /**
    	   * Converts the route's degree points to GeoPoints, then centres the map between the
    	   * first and last point at zoom 17.
    	   */
    	  public MapOverlay(Road road, MapView mv){
    		  mRoad = road;
    		  if (road.mPoints.length>0){
    			   mPoints = new ArrayList<GeoPoint>();
    			   
    			   for (int i=0; i< road.mPoints.length; i++){
    				   mPoints.add(
    						   new GeoPoint((int)(road.mPoints[i].mLatitude*1E6), 
    								 		(int)(road.mPoints[i].mLongitude*1E6)));
    			   }
    			   
    			   //Definimos el punto medio
        	  		int moveToLat = (mPoints.get(0).getLatitudeE6() + (mPoints.get(mPoints.size()-1).getLatitudeE6()-mPoints.get(0).getLatitudeE6())/2);
	   		      	int moveToLong = (mPoints.get(0).getLongitudeE6() + (mPoints.get(mPoints.size()-1).getLongitudeE6()-mPoints.get(0).getLongitudeE6())/2);
	   		      	// The midpoint is the first point plus half the difference to the last:
	   		      	// latitudes 43000000 and 43002000 give 43001000.
	   		      	GeoPoint moveTo = new GeoPoint(moveToLat,moveToLong);
	   		      	//Llevar punto medio al centro
	   		      	MapController mapController = mv.getController();
	   		      	mapController.animateTo(moveTo);
	   		      	mapController.setZoom(17);
    		  }
    	  }

          /**
           * Draws markers, then the user's position, then the route, so the line lies on top. The
           * user's position is drawn only when the place list has at least one entry.
           */
          public boolean draw(Canvas canvas, MapView mapView, 
          boolean shadow, long when) 
          {
              super.draw(canvas, mapView, shadow);                   
              int idIcon = 0;

              //Pintamos los Iconos de Tabernas
              if (m_listGeoPointsTabernas.size() > 0){
            	  for (int idx=0; idx <m_listGeoPointsTabernas.size(); idx++){
            		  // Points without coordinates, or with a latitude or longitude of exactly 0, are not drawn.
            		  if ((m_listGeoPointsTabernas.get(idx) != null) && (m_listGeoPointsTabernas.get(idx).getLatitudeE6()!=0)&&(m_listGeoPointsTabernas.get(idx).getLongitudeE6()!=0)){
                		 //Icono para el punto
                		 idIcon = R.drawable.tabernaminigeopoint;
                		 //Si es el punto destino cambiar al icono seleccionado
                		 if (m_pointToPath!=null)
                		 {
                			 // GeoPoint.equals compares coordinates, so the destination gets the
                			 // selected icon even if it is another object with the same point.
                			 if (m_pointToPath.equals(m_listGeoPointsTabernas.get(idx)))
                				 idIcon = R.drawable.tabernaminigeopoint_selected;
                		 }
                		 android.graphics.Point screenPts = new android.graphics.Point();
 	                     mapView.getProjection().toPixels(m_listGeoPointsTabernas.get(idx), screenPts);
 	                     //Cogemos el Pin como icono
 	                     Bitmap bmp = BitmapFactory.decodeResource(getResources(), idIcon);
 	                     // The icon's bottom-left corner sits on the point, matching the hit box
 	                     // in onTouchEvent.
 	                     canvas.drawBitmap(bmp, screenPts.x, screenPts.y-bmp.getHeight(),null);
            		  }
            	  }
            	  if (actualLocation!=null){
            		  //Pintamos la posicion actual de usuario
                		 //Icono para el punto
                		 idIcon = R.drawable.myposition_geopoint;
                		 android.graphics.Point screenPts = new android.graphics.Point();
                		 //Obtenemos el GeoPoint actualizado sobre el Overlay
                		 GeoPoint tmpGeoPoint = new GeoPoint ((int)(actualLocation.getLatitude()*1e6), (int)(actualLocation.getLongitude()*1e6));
 	                     mapView.getProjection().toPixels(tmpGeoPoint, screenPts);
 	                     //Cogemos el Pin como icono
 	                     Bitmap bmp = BitmapFactory.decodeResource(getResources(), idIcon);
 	                     // The user's position icon is centred on the point, unlike the place
 	                     // markers.
 	                     canvas.drawBitmap(bmp, screenPts.x-bmp.getWidth()/2, screenPts.y-bmp.getHeight()/2,null);
            	  }
              }
              //Pintamos el path
              if ((mPoints!=null)&&(mPoints.size()>0))
        	  drawPath(mapView,canvas);                   
              // Returning true keeps the library drawing the overlay.
              return true;
          }

          /**
           * Joins each projected route point to the one before with a 6-pixel stroke; the first
           * point only sets the start.
           */
          public void drawPath(MapView mv, Canvas canvas) {
              int x1 = -1, y1 = -1, x2 = -1, y2 = -1;
               
              Paint paint = new Paint();
              // Colour follows the activity's current mode, so a mode change shows on the next
              // draw.
              if (m_bWalkingGo){
                  paint.setColor(Color.GREEN);	
              }
              else{
                  paint.setColor(Color.RED);            	  
              }
              paint.setStyle(Paint.Style.STROKE);
              paint.setStrokeWidth(6);
              
              for (int i = 0; i < mPoints.size(); i++) {         
            	  android.graphics.Point point = new android.graphics.Point();
            	  mv.getProjection().toPixels(mPoints.get(i), point);
                  x2 = point.x;
                  y2 = point.y; 
                  if (i > 0){
                      canvas.drawLine(x1, y1, x2, y2, paint);
                  }
                  x1 = x2;
                  y1 = y2;
              }
          }

          /**
           * On tap-up (action 1, ACTION_UP) it either picks a place among several markers or, in
           * fix-position mode, sets a simulated position. It returns false, leaving the event to
           * the map.
           */
          public boolean onTouchEvent(MotionEvent event, MapView mapView) {

        	// Kept to tell a new selection from a second tap on the one already chosen.
        	GeoPoint oldPointToPath = m_pointToPath;
        	
	        	//Lógica para presentar el detalle de la Taberna si se hace touch sobre el icono, de entre todos los mostrados
	        	if (event.getAction() == 1) {                
	              final GeoPoint p = mapView.getProjection().fromPixels(
	                  (int) event.getX(),
	                  (int) event.getY());
	                	                	            
	              // With one place or none, taps outside fix-position mode do nothing.
	              if (!m_bOnPositionFixing){
	              		//Si tenemos varios puntos
			              if (m_listGeoPointsTabernas.size() > 1){
		            	  
			              //Por eficiencia nos quedamos con el punto a hallar
			              Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.tabernaminigeopoint_selected);
	              
		                  // Hit box is the selected icon's size above and right of the projected
		                  // point: point (100,200) with a 30 by 40 icon hits a tap at (110,180).
		                  android.graphics.Point pointFromGeopoint = new android.graphics.Point();
		                  int idx = 0;
			        	  // The first marker whose box holds the tap wins.
			        	  for (idx=0;idx<m_listGeoPointsTabernas.size();idx++)
			        	  {
			        		  // Null entries have no coordinates and cannot be hit, but keep their
			        		  // index so idx still matches m_localsToMap.
			        		  if (m_listGeoPointsTabernas.get(idx) == null)
			        			  continue;
			        		  //Obtenemos punto en Overlay
			        		  mapView.getProjection().toPixels(m_listGeoPointsTabernas.get(idx), pointFromGeopoint);
	  	                  		// Get if X and Y on the Pin. We consider the bottom left corner of the Pin
	  	                  	 	// as the location. For the Y we have to subtract according the 
	  	                  	 	// bitmap height.
			        		  if ((pointFromGeopoint.x < event.getX())&&(pointFromGeopoint.x+bmp.getWidth()>event.getX()) &&
			        			   (pointFromGeopoint.y > event.getY())&&(pointFromGeopoint.y-bmp.getHeight()<event.getY())
			        			)
			        		  {
			        			  	//Geopoint a tener en cuenta
			        			  	m_pointToPath = m_listGeoPointsTabernas.get(idx);
			        			  	// Reference comparison: a different list entry is a new
			        			  	// selection and shows its name and address; the same entry
			        			  	// opens the detail screen.
			        			  	if (m_pointToPath!=oldPointToPath){
			        			  		//Nuevo punto seleccionado: mostramos nombre y dirección
			           					   Toast.makeText(getBaseContext(),
			           				            	m_localsToMap.get(idx).getName()+"\n"+
			           				                m_localsToMap.get(idx).getDirection(),
			           					            Toast.LENGTH_SHORT).show();
			           					   //Si estaba pintado dibujamos sobre nuevo punto
			           				   	if ((oldPointToPath!=null)&&(mPoints!=null)){
			           				   		// The route follows a new selection only if one was
			           				   		// drawn here and the user's position is known.
			           				   		if ((oldPointToPath!=m_pointToPath)&& (actualLocation!=null)){
			           							  drivePointToPoint(actualLocation.getLatitude(), actualLocation.getLongitude(), 
			           							  				m_pointToPath.getLatitudeE6()/1e6, m_pointToPath.getLongitudeE6()/1e6, m_bWalkingGo);
			        	    					}
			           					   }
			        			  		}else{
		        			  				//Punto ya seleccionado: mostramos el detalle de la taberna
			           						if (contextParent!=null){
		           		 		 			Intent intent = new Intent(contextParent, PubliGeneral.class);
		                  		 			Bundle extras = new Bundle();
		           		 					// The detail screen gets the place's original
		           		 					// position, or the index in this list when that is -1.
		           		 					int positionOriginal = m_localsToMap.get(idx).getPositionOriginal();
		           		 					if (positionOriginal!=-1)
		           		 						idx = positionOriginal;
		           		 					extras.putInt("TABERNA_POS_ORIGINAL", idx);
		           		 					intent.putExtras(extras);
		           		 					startActivity(intent);
			           						}
		        			  		}
			        			  	return false;
			        		  } 
			        	  }
			        	  return false;
	              }
	              }
	              else{
	            	  // Updates stop so a fix arriving later does not replace the tapped position.
	            	  if (myLocation!=null && myLocation.timerRunning()) myLocation.stopLocation(); 
		              // When getLocationInfo fails it still returns an object (an empty one), so
		              // this branch is taken and the simulated position is set. The toast then
		              // shows an empty address. The lookup runs off the UI thread, its result on it.
		              new Thread() { public void run() {
		              // The geocoding request runs on this background thread; the UI work below is
		              // posted back to the main thread.
		              final JSONObject jsonResult = getLocationPositionInfo(p);
		              runOnUiThread(new Runnable() { public void run() {
		              if (jsonResult!=null){
		                 String strAddress = getAddressFromGeoPoint(jsonResult);
		                 Toast.makeText(getBaseContext(), strAddress, Toast.LENGTH_SHORT).show();
		                 try{
		                	 // A Location is created only when none exists; otherwise the shared
		                	 // one is moved in place. The route is not redrawn here.
		                	 if (actualLocation==null) actualLocation = new Location("positionActual");
		                	 //Método para simular posición: forzar cambio en vez de lanzar evento
		                	 actualLocation.setLatitude(p.getLatitudeE6()/1.e6);
		                	 actualLocation.setLongitude(p.getLongitudeE6()/1.e6);
		                 }
		                 catch (Exception ex)
		                 {
		                	 ex.getMessage();
		                 }
			             //Cambiamos marcas
		                 m_bOnPositionFixing = false;
		                 m_bPositionFixex = true;
		              }
		              } });
		              } }.start();
	              }
        	  }
        	  // Returned for every other event, so the map still pans and zooms.
        	  return false;
          }
          
          //#TODO Deberíamos lanzar este método de manera no bloqueante
          public JSONObject getLocationNameInfo(String address) {
      	  
      		// Forward geocoding by address; the request blocks the calling thread.
      		String formatAddr = FormatAddressToFind(address);
      		
      		String strUri = "http://maps.googleapis.com/maps/api/geocode/json?address=" +  formatAddr + "&sensor=false";
      		JSONObject jsonResult = getLocationInfo(strUri);
              return jsonResult;
          }
          
          public JSONObject getLocationPositionInfo(GeoPoint pointTouch){
        	  // Reverse geocoding of the tapped point, given in degrees as latitude then
        	  // longitude.
        	  String strUri = "http://maps.googleapis.com/maps/api/geocode/json?latlng="+ pointTouch.getLatitudeE6()/1e6 +","+  pointTouch.getLongitudeE6()/1e6 +"&sensor=false";
        	  JSONObject jsonResult = getLocationInfo(strUri);
        	  return jsonResult;
          }
      
          /**
           * This never returns null. If the request or the JSON parsing fails, the result is an
           * empty JSONObject. The answer is read as UTF-8.
           */
          public JSONObject getLocationInfo(String URI) {

        	      HttpGet httpGet = new HttpGet(URI);
        	    
        	      HttpClient client = new DefaultHttpClient();
        	         
        	      HttpResponse response;
        	      StringBuilder stringBuilder = new StringBuilder();
        	            
        	      try {
        	            
        	     	   response = client.execute(httpGet);
        	            
        	     	   HttpEntity entity = response.getEntity();
        	           // The body is read one char at a time into the builder; a failed request
        	           // leaves whatever was read so far.
        	           InputStreamReader stream = new InputStreamReader(entity.getContent(), "UTF-8");
        	           int b;
        	                
        	           while ((b = stream.read()) != -1) {
        	    	      stringBuilder.append((char) b);
        	           }
        	      } catch (ClientProtocolException e) {
        	      } catch (IOException e) {
        	      }
        	            
        	      JSONObject jsonObject = new JSONObject();
        	            
        	      try {
        	        		jsonObject = new JSONObject(stringBuilder.toString());
        	      } catch (JSONException e) {
        	    	  e.printStackTrace();
        	      }
        	            
        	      return jsonObject;
          }
          
          /**
           * Reads lat and lng from the first result's geometry. On a JSON error, any value not yet
           * read stays 0; the result is scaled to microdegrees, 43.5 to 43500000.
           */
          public GeoPoint getGeoPointFromAddress(JSONObject jsonObject){
              Double lon = new Double(0);
              Double lat = new Double(0);
              try {
             	lon = ((JSONArray)jsonObject.get("results")).getJSONObject(0)
                 .getJSONObject("geometry").getJSONObject("location")
                 .getDouble("lng");
             	
             	lat = ((JSONArray)jsonObject.get("results")).getJSONObject(0)
                 .getJSONObject("geometry").getJSONObject("location")
                 .getDouble("lat");
              } catch (JSONException e) {
        	        e.printStackTrace();
              }
              return new GeoPoint((int) (lat * 1E6),(int) (lon * 1E6));
          }
          
          /**
           * Builds "component 1, component 0", a line break, then "component 6 component 2" from
           * the first result's short names. No results give an empty string.
           */
          public String getAddressFromGeoPoint(JSONObject jsonObject){
              String strAddress = "";
              try {
        	          int counterElements = ((JSONArray)jsonObject.get("results")).length();
        	          if (counterElements > 0) {
        	        	  JSONObject arrayComponents = ((JSONArray)jsonObject.get("results")).getJSONObject(0);
        	        	  // Each step appends to strAddress before the next, so if a later
        	        	  // component is missing the part already built is returned.
        	        	  strAddress = strAddress + arrayComponents.getJSONArray("address_components").getJSONObject(1).getString("short_name");
        	        	  strAddress = strAddress + ", " + arrayComponents.getJSONArray("address_components").getJSONObject(0).getString("short_name") + "\n";
        	        	  strAddress = strAddress + arrayComponents.getJSONArray("address_components").getJSONObject(6).getString("short_name");
        	        	  strAddress = strAddress + " " + arrayComponents.getJSONArray("address_components").getJSONObject(2).getString("short_name");
        	          }
              } catch (JSONException e) {
                   e.printStackTrace();
              }
              return strAddress;
          }
          
          /**
           * Turns a free-form address into a query string: prefixes "vitoria ", turns C\ and C/
           * into "calle ", commas into spaces, then each run of spaces into one "+".
           */
          public String FormatAddressToFind(String inAddress) {
              //Asociamos a Vitoria-Gasteiz
              String tmpAddress = "vitoria " + inAddress;
              // Example: "C/ Mayor, 5" becomes "vitoria calle  Mayor  5", then
              // "vitoria+calle+Mayor+5". Other characters pass through unchanged.
              String outAddress = "";
              boolean bPreviousIsBlank = false;
              //Temas de Calle, Puerta, ... normalmente escritos así: C/ ó C\ ó número ó través ...
              if (tmpAddress.contains("C\\"))
            	  tmpAddress = tmpAddress.replace("C\\", "calle ");
              if (tmpAddress.contains("C/"))
            	  tmpAddress = tmpAddress.replace("C/", "calle ");
              if (tmpAddress.contains(","))
            	  tmpAddress = tmpAddress.replace(",", " ");
              
              //Eliminar duplicados en blanco
              for (int position=0;position<tmpAddress.length();position++){
                  if (tmpAddress.charAt(position)!=' '){
                	  outAddress = outAddress + tmpAddress.substring(position, position + 1);
                	  bPreviousIsBlank = false;
                  }else{
                	  // Only the first space of a run writes a "+"; later spaces in the run are
                	  // dropped.
                	  if (!bPreviousIsBlank){
                		  outAddress = outAddress + "+";          
                		  bPreviousIsBlank = true;
                	  }
                  }
              }
              
              return outAddress;
          }
      }

      public static Intent createIntentHome(Context context) {    	
    	//Para llamar a refrescar la Actividad
    	Intent iHome = new Intent(context, ReviewCriteria.class);
    	// CLEAR_TOP brings an existing ReviewCriteria forward and closes the activities above it,
    	// this map included.
    	iHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
        return iHome;        
      }
      
      /**
       * Builds the intent behind one action-bar button; the code travels in the bundle under
       * CODE_ACTION_TO_BE_PERFORMED.
       */
      private Intent createIntentForReturnOption(Context context, int actionPerformed) {	

    	  Intent intent = new Intent(context, OptionSelectFromActionBar.class);
    	  Bundle bundle = new Bundle();
    	  
    	  bundle.putInt("CODE_ACTION_TO_BE_PERFORMED", actionPerformed); //Acción solicitada mediante el bundle
    	  intent.putExtras(bundle);
    	  
    	  return intent;
      }
}
