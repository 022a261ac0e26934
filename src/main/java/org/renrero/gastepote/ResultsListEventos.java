package org.renrero.gastepote;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultsListEventos  extends ListActivity implements  ResponseQueryListener,  DownloaderImagesListener
{
	/**
	 * Each instance has its own data access object. It is created in onCreate, and closed and set
	 * to null in onDestroy.
	 */
	public DataAccess dataPPote=null;

	
	private String m_strCurrentProvincia=null;
	private int    m_currentMunicipio=0;
	
	Bundle m_extrasBundle = null;
	
	private boolean m_waitingForEvents=false;

	public  ListView listEventosList=null;		
	/**
	 * This is static so SetPhotoToListAdapter can reach it without an instance. Each DisplayData
	 * replaces it with a new adapter.
	 */
	private static IconListViewAdapter m_adapter=null;
	private ArrayList<Element_EVENTO> m_eventsList=null;
	
    static ActionBar actionBar=null;
    
    // MANEJAR MAS DE UN TIMER UTILIZANDO DOS HANDLERS DISTINTOS
    //--------------------------------------------------------
    private Handler hdlTimer = new Handler();
    private Handler hdlTimerEvents= new Handler();
    
    private CustomTimer localTimer=null;
    private CustomTimer timerWaitForEvents=null;
    //--------------------------------------------------------
	
	//-------------------------------------------------------------------------------------------------------------------
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.resultsqueryeventos);
        
        if ( localTimer!=null )
        	localTimer.stop();
        
        if ( timerWaitForEvents!=null )
        	timerWaitForEvents.stop();
        
        // Crear acceso a datos por WEB si no se ha creado ya
        // ===================================================================
		if ( dataPPote==null )	dataPPote=new DataAccess();
		
		String titleActionBar="";
		m_extrasBundle = getIntent().getExtras();
		if ( m_extrasBundle != null )
		{
			titleActionBar=m_extrasBundle.getString("TITLE_ACTIONBAR");
			
			m_strCurrentProvincia=m_extrasBundle.getString("EVTS_PROVINCIA");
			m_currentMunicipio=m_extrasBundle.getInt("EVTS_MUNICIPIO", 0);
		}
		
		// Establecer la provincia de trabajo
		if ( dataPPote!=null ) dataPPote.SetProvinciaForWork(m_strCurrentProvincia);
		
		// ACTIONBAR: Make the home link to the list of main categories
        actionBar = (ActionBar)findViewById(R.id.actionbar);
        actionBar.setHomeAction(new ActionBar.IntentAction(this, createIntent(this), R.drawable.home));
        
        if ( titleActionBar!=null )
        	actionBar.setTitle(titleActionBar);
        
        // While ReviewCriteria is still loading, a 200-period poll on hdlTimer waits, then calls
        // DisplayData and hides the progress bar.
        if( !WaitingForDataResults() )
        {
        	DisplayData(m_extrasBundle);
        }
        else
        {
        	if ( localTimer == null )
 			   localTimer = new CustomTimer(hdlTimer,timerMethod,200);
        	localTimer.start();
        	
        	// Make probably the progress bar appear...
        	actionBar.setProgressBarVisibility(View.VISIBLE);
        }
	}
	
	//-------------------------------------------------------------------------------------------------------------------
	private void DisplayData(Bundle _bundle)
	{
		 // A fetch happens when the cached province or municipio differs from the requested one.
		 // m_strCurrentProvincia must be non-null here, since equals() is called on it, and it
		 // comes only from the EVTS_PROVINCIA extra.
		 if ( !m_strCurrentProvincia.equals(GlobalVars.g_CodeProvinciaEventos) || (GlobalVars.g_CodeMunicipioEventos != m_currentMunicipio) )
		 {
			// Obtener los eventos de esa provincia y municipio..
			if ( dataPPote!=null ) 
				{
					// The flag is set before the poll timer starts, so the timer cannot see false
					// and redisplay before the response arrives. onResponseQueryReceived clears it
					// on every path.
					m_waitingForEvents=true;
					
					// Esperar a que lleguen los eventos
					if ( timerWaitForEvents == null )
			 			   timerWaitForEvents = new CustomTimer(hdlTimerEvents,timerMethodWaitEvents,200);
					timerWaitForEvents.start();
					
					actionBar.setProgressBarVisibility(View.VISIBLE);
					// When the response stores the province and municipio, the next DisplayData
					// from the poll timer takes the else branch and builds the list from the
					// cache.
					dataPPote.ObtenerEventosAsync(this, m_strCurrentProvincia, m_currentMunicipio);
				}
		 }
		 else 
		 {
			// Si están los eventos en memoria obtenerlos. Comprobar también la selección de filtros...
			if ( m_strCurrentProvincia.equals(GlobalVars.g_CodeProvinciaEventos) &&
					(GlobalVars.g_CodeMunicipioEventos == m_currentMunicipio) )
			 {
				if ( GlobalVars.g_lstEventosProvincia != null && GlobalVars.g_lstEventosProvincia.size() > 0 ) 
				{
					// Obtener sólo los eventos que cumplan los criterios de filtros..
					m_eventsList=GetEventsSelection(_bundle);
					
					// Crear el adapter con la imagen del evento y la de la taberna en lugar del icono...
					m_adapter = new IconListViewAdapter(this, R.layout.resultslist, m_eventsList);
					setListAdapter(m_adapter);
					
					int sizeList = m_eventsList.size();
					if ( sizeList > 0 )
					{
						// Preguntar si están descargadas previamente todas las indicadas en la DB
						for ( int i = 0; i < sizeList; i++)
						{	
							try
							{
								// Photos already stored in the DB are applied at once. The rest
								// are requested asynchronously and arrive through
								// onResponseDownloadedBitmap.
								Bitmap imgVista=Utils.ExistVistaInDB(ReviewCriteria.m_dbImgs, m_eventsList.get(i).getTaberna());
								if ( imgVista != null )
								{
									m_adapter.onFotoTabernaDownloaded(m_eventsList.get(i).getTaberna(), imgVista);
								}
								else
								{
									// Si NO está en la DB descargarla
									if ( dataPPote != null ) dataPPote.ObtenerFotoTabernaAsync(this,m_eventsList.get(i).getTaberna(),getBaseContext());
								}
							}
							catch (Exception e)
							{
								// A failure on one event is swallowed, so the remaining events
								// still get their photos.
								e.getMessage();
							}
						}
						
						m_adapter.notifyDataSetChanged();
					}
				}
			 }
		}
	}
	//-------------------------------------------------------------------------------------------------------------------
	private ArrayList<Element_EVENTO> GetEventsSelection(Bundle _bundle)
	{
		// This stays null when the global list is empty. DisplayData only calls here after
		// checking that the size is above zero.
		ArrayList<Element_EVENTO> listEventsToReturn = null;
		
		String selections_filter="";
		
		// Recoger los criterios elegidos de la lista de eventos a visualizar.
		int sizeEvtsProvincia = GlobalVars.g_lstEventosProvincia.size();
		if ( sizeEvtsProvincia > 0 )
		{
			listEventsToReturn = new ArrayList<Element_EVENTO>();
			
			// Leer datos selecciones seleccionadas para consulta...
			//------------------------------------------------------
			int typeSelection =_bundle.getInt("EVT_SELECTION_TYPE");
			int numberSelections=_bundle.getInt("EVT_NUM_SELECTIONS");
			if ( numberSelections > 0 )
			{
				for ( int i = 0; i < numberSelections; i++ )
				{
					// The keys are "SELECT" plus i+1 passed through Utils.rightJustify to width 2
					// with '0'. The sender must write them the same way.
					String strTagToWrite="SELECT" + Utils.rightJustify( String.valueOf(i+1).trim(), 2, '0');
					int typeFilter=_bundle.getInt(strTagToWrite);

					// The filter becomes a chain of bracketed codes, one per selection. The match
					// further down is a substring search over this whole string.
					selections_filter += "[" + Utils.rightJustify(String.valueOf(typeFilter).trim(), 2, '0') + "]";
				}
			}
			
			int dateHoy=0;
			Calendar dateHoyCalendar = Calendar.getInstance();
			// Today's date as a YYYYMMDD integer (year * 10000 + month * 100 + day).
			// Calendar.MONTH is zero-based, hence the +1. This lets the event end dates, which are
			// formatted as AAAAMMDD further down, be compared as plain numbers.
			dateHoy=(dateHoyCalendar.get(Calendar.YEAR) * 10000)  + ((dateHoyCalendar.get(Calendar.MONTH)+1) * 100)	+ (dateHoyCalendar.get(Calendar.DAY_OF_MONTH));
			
			for ( int i = 0; i < sizeEvtsProvincia; i++)
			{
				Element_EVENTO event=GlobalVars.g_lstEventosProvincia.get(i);
				
				// Type 4 keeps a single end date, 1 keeps events ending today or later, and 2
				// keeps events ending today or earlier. Any other value applies no date filter.
				if ( typeSelection==Constants.EVTS_SELECTION.UN_DIA ) // Aparecer sólo una fecha ESPECÍFICA
				{
					String strEventDate=_bundle.getString("EVTS_DATE_SEL");
					// A missing or non-numeric EVTS_DATE_SEL makes Long.valueOf throw
					// NumberFormatException out of this method. Only events whose end date equals
					// the chosen date pass.
					if ( event.getFechaTo() != Long.valueOf(strEventDate) )
						continue;
				}
				else if ( typeSelection == Constants.EVTS_SELECTION.ACTUALES ) // Aparecer sólo eventos que no han FINALIZADO
				{
					if ( event.getFechaTo() < dateHoy )
						continue;
				}
				else if ( typeSelection == Constants.EVTS_SELECTION.PASADOS ) // Aparecer sólo eventos que finalizan hasta hoy
				{
					if ( event.getFechaTo() > dateHoy )
						continue;
				}
				
				// A selection count of 0 means no type filter; only the date rule above applies.
				if ( numberSelections == 0 ) // 0 = Todos los Eventos sin Filtrar..
				{
					listEventsToReturn.add(event);
				}
				else // Filtrar los eventos chequeados para consulta...
				{
					String strTypeEvtToSearch=Utils.rightJustify(String.valueOf(event.getIdType()).trim(), 2, '0');
					// The code is matched against the concatenated filter string with contains(),
					// not compared item by item.
					if ( selections_filter==null || selections_filter.length() <= 0 || selections_filter.contains(strTypeEvtToSearch) )
					{
						listEventsToReturn.add(event);
					}
				}
			}
		} 
	
		return listEventsToReturn;
	}
	//-------------------------------------------------------------------------------------------------------------------
	protected void onListItemClick(ListView listView,View v,int position,long id)
	{
	  // The position indexes m_eventsList, the list backing the adapter.
	  Element_EVENTO eventoSelected=m_eventsList.get(position) ;
	  if ( eventoSelected!=null )
	  {
		 // Invocar al visor web
		  Intent intent = new Intent(this, VisorWebFromServer.class);
		  Bundle extras = new Bundle();
		  extras.putString("VWEB_TITULO",eventoSelected.getDescription());
		  extras.putString("VWEB_PROVINCIA",eventoSelected.getCodeProvincia());
		  extras.putInt("VWEB_IDTABERNA", eventoSelected.getTaberna());
		  extras.putInt("VWEB_ORDINALHTML", eventoSelected.getIndexHtml());
		  extras.putString("VWEB_CODE_FOLDER","32");
		  
		  intent.putExtras(extras);
		  startActivity(intent);
	  } 
	}
	//-------------------------------------------------------------------------------------------------------------------
	@Override
	public void onDestroy()
	{
		if ( localTimer!=null )
			localTimer.stop();
		if ( timerWaitForEvents!=null )
			timerWaitForEvents.stop();
		// dataPPote is used without a null check here and relies on onCreate having created it.
		dataPPote.FinalFotoTabernaAsync();
		dataPPote.CloseData();
		dataPPote=null;
		
		super.onDestroy();
	}
	
	//-------------------------------------------------------------------------------------------------------------------
	//-------------------------------------------------------------------------------------------------------------------
	//-------- CLASE REFERENTE AL LISTVIEW ADAPTER------------------------
	//-------------------------------------------------------------------------------------------------------------------
	public class IconListViewAdapter extends ArrayAdapter<Element_EVENTO>
	{
		 private ArrayList<Element_EVENTO> items;

		    public IconListViewAdapter(Context context, int textViewResourceId,
		            ArrayList<Element_EVENTO> items) {
		        super(context, textViewResourceId, items);
		        this.items = items;
		    }

		    @Override
		    public View getView(int position, View convertView, ViewGroup parent) {
		        View viewList = convertView;
		    	
		    	if (viewList == null) 
		    	{
		            LayoutInflater viewInflate = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		            // The layout size is chosen from the screen density and height kept by
		            // ReviewCriteria. Density 1 or a height above 880 gets the high layout.
		            if ( ReviewCriteria.DensityScreen == Constants.SCREENDENSITY.HIGH || ReviewCriteria.SizeHeightScreen > 880 )
		            {  
		            	viewList = viewInflate.inflate(R.layout.resultslist_eventos_high, null);	
		            } 
		            else if ( ReviewCriteria.DensityScreen == Constants.SCREENDENSITY.MEDIUM  )
		            {  
		            	viewList = viewInflate.inflate(R.layout.resultslist_eventos_medium, null);	
		            }
		            else
		            {
		            	viewList = viewInflate.inflate(R.layout.resultslist_eventos, null);	
		            }
		        }

		        // items is the same list as m_eventsList, so positions match onListItemClick.
		        Element_EVENTO evento = items.get(position);

		        if (evento != null) 
		        {
		        	Taberna tabernaEvento=ReviewCriteria.GetTabernaFromId(evento.getTaberna()); 
		        	
		        	// Modificar la foto para que coja la de la lista descargada en vez de la asociada al icommon para las tabernas
		            // Así tendremos la Foto de la Taberna en lugar del Icono correspondiente al Tipo de Taberna
		        	
		        	TextView textDescription = (TextView) viewList.findViewById(R.id.description_text);
		        	TextView textNameTaberna = (TextView) viewList.findViewById(R.id.name_taberna_text);
	                TextView textFecha = (TextView) viewList.findViewById(R.id.fecha_text);
	                ImageView image=(ImageView)viewList.findViewById(R.id.icon);
	               
	                // Without a bitmap the placeholder is shown and a download is requested. This
	                // repeats each time the row is bound until the bitmap is set.
	                if ( tabernaEvento!=null && tabernaEvento.getBitmap() != null ) 
	                	image.setImageBitmap(tabernaEvento.getBitmap());
	                else 
	                {	
	                	image.setImageResource(R.drawable.vistadefault);
	                	DownloadFotoListView(evento.getTaberna());
	                }
	                
	                if ( textNameTaberna != null )
	                {
	                	if ( tabernaEvento != null )
	                	{
	                		textNameTaberna.setText(tabernaEvento.getName());
	                	}
	                }
	                
	                if ( textDescription != null ) 
	                	textDescription.setText(evento.getDescription());
	                
	                if ( textFecha != null ) 
	                {
	                	// A start date of 0 marks a recurring event. Equal start and end dates
	                	// show a single date, and anything else shows a range.
	                	if ( evento.getFechaFrom()==0 )
	                		textFecha.setText("Frecuencia Habitual");
	                	else if ( evento.getFechaFrom()==evento.getFechaTo() )
	                		textFecha.setText("Fecha: " + Utils.FormatDateFromAAAAMMDD(String.valueOf(evento.getFechaTo()).trim()));
	                	else
	                		textFecha.setText("Del " + Utils.FormatDateFromAAAAMMDD(String.valueOf(evento.getFechaFrom()).trim()) + " al " + Utils.FormatDateFromAAAAMMDD(String.valueOf(evento.getFechaTo()).trim()));
	                }
	                
	                // Diferenciar los diferentes objetos por Eventos según su posición
	                // -------------------------------------------------------------
	                if ( position % 2 == 0 ) {
	                	// Even and odd rows alternate colours. The 0x70 alpha byte makes both
	                	// semi-transparent.
	                	viewList.setBackgroundColor(0x7077C9D5);
	            	}
	            	else {
	            		viewList.setBackgroundColor(0x7056B3C1);
	            	}
		        }

		        return viewList;
		    }
		    
		    public void onFotoTabernaDownloaded(int id, Bitmap bmpTaberna)
			{
			    // The bitmap is stored on the shared Taberna, not on the event, so the first event
			    // with that taberna is enough. notifyDataSetChanged runs even when nothing
			    // matched.
			    for (int i = 0, sizeList  = items.size(); i < sizeList; i++) 
			    {
			    	Element_EVENTO evento = items.get(i);
					if ( evento.getTaberna() == id )
					{
						Taberna taberna=ReviewCriteria.GetTabernaFromId(id);
						if ( taberna != null )
							taberna.setBitmap(bmpTaberna);
						break; // Nos vamos fuera...
					}
			    }
			    
			    notifyDataSetChanged();
			}
			
		    public Element_EVENTO GetItemFromPosition(int _position)
		    {
		    	return items.get(_position);
		    }
	}

	//-------------------------------------------------------------------------------------------------------------------
	@Override
	public void onResponseQueryReceived(JSONObject response)
	{
		try
		{
			int errorCode=0;

			// The shared list is emptied before parsing, so a failed or partial parse leaves it
			// empty or incomplete.
			if ( GlobalVars.g_lstEventosProvincia != null )
			{
				if ( GlobalVars.g_lstEventosProvincia.size() > 0 )
					 GlobalVars.g_lstEventosProvincia.clear(); 
			}
			else
			{
				GlobalVars.g_lstEventosProvincia = new ArrayList<Element_EVENTO>(); 
			}
			
			if ( response != null )
			{
				errorCode=response.getInt("err_code");
				
				if ( errorCode==0 )
				{
					Integer num_records = response.getInt("num_records");
					 if ( num_records > 0 )
					 {
						 // Hay resultados para mostrar en el LIST VIEW. 
						 // Hay que cargar la información de la view
						 boolean okLoadData=LoadDataFromquery(response,num_records);
						 if ( okLoadData )
						 {
							// Guardar provincia y municipio de los eventos cargados
							GlobalVars.g_CodeProvinciaEventos = m_strCurrentProvincia;
							GlobalVars.g_CodeMunicipioEventos = m_currentMunicipio;								
						 }
						 else
						 {
							// A partial list is not kept, and the user is told.
							GlobalVars.g_lstEventosProvincia.clear();
							Message msg=new Message();
							Bundle dataToSend=new Bundle();
							dataToSend.putString("DLG_TITLE", "Error de comunicaciones");
							dataToSend.putString("DLG_MESSAGE", "Error leyendo los eventos");
							msg.setData(dataToSend);
							dlgHandler.handleMessage(msg);
						 }
					 }
					 else
					 {
						 Message msg=new Message();
						 Bundle dataToSend=new Bundle();
						 
						 // No hay datos en el sistema. Procede abrir el diálogo de aviso
						 dataToSend.putString("DLG_TITLE", "Acceso a datos");
						 
						 // Municipio 0 means the query covered the whole province.
						 if ( m_currentMunicipio > 0 )
							 dataToSend.putString("DLG_MESSAGE", "Ningún Evento en la Provincia y Municipio actual");
						 else
							 dataToSend.putString("DLG_MESSAGE", "Ningún Evento en la Provincia actual");
						 
						 msg.setData(dataToSend);
						 // handleMessage is invoked directly instead of being posted.
						 // ProcessMessage moves the dialog onto the UI thread itself, so this
						 // works from a background callback.
						 dlgHandler.handleMessage(msg);
						 									
						// Guardar provincia y municipio de la consulta realizada
						GlobalVars.g_CodeProvinciaEventos = m_strCurrentProvincia;
						GlobalVars.g_CodeMunicipioEventos = m_currentMunicipio;		
					 }
				}
				else
				{	
					String errorMsg=response.getString("err_description");
					
					if ( errorMsg ==null || errorMsg.length() == 0 )
						errorMsg="Error de comunicaciones";
					 
					Message msg=new Message();
					Bundle dataToSend=new Bundle();
					 
					// Error devuelto por el servidor. Procede abrir el diálogo de error
					dataToSend.putString("DLG_TITLE", "Error de comunicaciones");
					dataToSend.putString("DLG_MESSAGE", errorMsg);
					msg.setData(dataToSend);
					dlgHandler.handleMessage(msg);
				}			
			}
			
			// The flag is cleared on every path, including both catch blocks, so
			// timerWaitForEvents always stops.
			m_waitingForEvents=false;
		}
		catch ( JSONException e1 )
		{
			// ANALIZAR Y GESTIONAR EXCEPCIONES...
			m_waitingForEvents=false;
		}	
		catch ( Exception e2 )
		{
			m_waitingForEvents=false;	
		}	
	}
	
	private boolean LoadDataFromquery(JSONObject dataResults,Integer numRecords)
	{
		boolean bRetVal=false;
		if ( dataResults!=null && numRecords>0 )
		{
			try
			{
				JSONArray jsonArray =(JSONArray)dataResults.get("results");
				
				Integer i=0;
				Element_EVENTO evento=null;
				// The loop trusts num_records rather than the array length. A shorter array throws
				// inside the loop, which leaves a partial list and returns false, so the province
				// and municipio are not recorded.
				while ( i < numRecords )
				{
					evento=new Element_EVENTO();
					
					evento.setIdType(jsonArray.getJSONObject(i).getInt("id_evento")); 
					evento.setCodeProvincia(jsonArray.getJSONObject(i).getString("id_provincia"));
					evento.setMunicipio(jsonArray.getJSONObject(i).getInt("id_municipio"));
					evento.setTaberna(jsonArray.getJSONObject(i).getInt("id_taberna"));
					evento.setFechaFrom(jsonArray.getJSONObject(i).getLong("date_from"));
					evento.setFechaTo(jsonArray.getJSONObject(i).getLong("date_to"));
					evento.setDescription(jsonArray.getJSONObject(i).getString("description"));
					evento.setIndexHtml(jsonArray.getJSONObject(i).getInt("ordinal_html"));

					// Añadir el evento a la lista de eventos de esa provincia y celebrados en esa ciudad
					GlobalVars.g_lstEventosProvincia.add(evento);
			
					i++;
				}	
				
				bRetVal=true;
			}
			catch ( Exception e )
			{
				// Gestionar como un error a notificar...
			}
		}
		
		return bRetVal;
	}
	//-------------------------------------------------------------------------------------------------------------------
	// Descargar la fotografía de la taberna de forma asíncrona aquí con un evento y/o mensage disparado
	@Override
	public void onResponseDownloadedBitmap(boolean okDownload, int id, Bitmap bmpBitmap) 
	{	
		if ( okDownload ) 
		{
			RunnableSetPhotoAdapter runnableSetPhoto;
			runnableSetPhoto = new RunnableSetPhotoAdapter(id,bmpBitmap,this);
			// The download callback may come from a worker thread, so the adapter is only touched
			// through runOnUiThread.
			runOnUiThread(runnableSetPhoto);
		}
	}
	//-------------------------------------------------------------------------------------------------------------------
	private void DownloadFotoListView(int id)
	{
		if ( dataPPote != null )
			dataPPote.ObtenerFotoTabernaAsync(this,id,getBaseContext());
	}
	// Será requerido por el evento asíncrono para el ListView...
	public static void SetPhotoToListAdapter(int id, Bitmap bmpBitmap)
	{
		// Null bitmaps and ids of 0 or below are ignored.
		if ( bmpBitmap!=null && id>0 )
		{
			m_adapter.onFotoTabernaDownloaded(id, bmpBitmap);
		}
	}
	//-------------------------------------------------------------------------------------------------------------------
	//-------------------------------------------------------------------------------------------------------------------
	private static class RunnableSetPhotoAdapter implements Runnable 
	{

		private final int id;
		private final Bitmap bmpBitmap;
		ResultsListEventos resultList;

		RunnableSetPhotoAdapter(int id, Bitmap bmpBitmap, ResultsListEventos resultList) 
		{
			this.id = id;
			this.bmpBitmap = bmpBitmap;
			this.resultList = resultList;
		}

		public void run() {
			SetPhotoToListAdapter(id, bmpBitmap);
		}
	}
	//-------------------------------------------------------------------------------------------------------------------
	//-------------------------------------------------------------------------------------------------------------------
	public static Intent createIntent(Context context) {
        Intent i = new Intent(context, ReviewCriteria.class);
        // CLEAR_TOP returns to an existing ReviewCriteria and finishes the activities above it.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    //-------------------------------------------------------------------------------------------------------------------
	@Override
    public boolean onCreateOptionsMenu (Menu settings) 
    {
    	super.onCreateOptionsMenu(settings);
    	MenuInflater inflater=getMenuInflater();
    	inflater.inflate(R.menu.settings, settings);
    	
    	return(true);
    }
    
    //-------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean onPrepareOptionsMenu (Menu menu) 
    {
    	// Desactivar funciones por el momento
    	// =====================================
    	menu.getItem(1).setEnabled(false);
    	menu.getItem(2).setEnabled(false);
    	menu.getItem(3).setEnabled(false);
       
    	return(true);
    }
    
	//-------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected (MenuItem item) 
    {
    	switch (item.getItemId()) 
    	{
          case R.id.settingsHelp:
           {
        	    Intent intent = new Intent(ResultsListEventos.this, wndHelp.class);
	
	 			// Obtener los extras y añadir el código de la opción de menú...
	 			Bundle extras= new Bundle();
	 			extras.putString("HELP_INTENT","LISTRESULTS_VIEW");
	 			intent.putExtras(extras);

        	    startActivity(intent);
           }
          break;
          
          case R.id.settingsAbout:
            	startActivity(new Intent(this, wndAbout.class));
          break;
        }

    	// true is returned for every item, handled or not.
    	return(true);
    }
    
	//-------------------------------------------------------------------------------------------------------------------
	private Handler dlgHandler= new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if ( msg != null )
			{
				ProcessMessage(msg);
	    	}
		}
		
		private void ProcessMessage(Message msg)
		{
			final Bundle bundleIn;
			bundleIn=msg.getData();
			
			final String strTitle=bundleIn.getString("DLG_TITLE");
			final String strErrorDescr=bundleIn.getString("DLG_MESSAGE");
				
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					showDlgError(strTitle,strErrorDescr);
				}
			});
		}
	};
    //-------------------------------------------------------------------------------------------------------------------
	private boolean WaitingForDataResults()
	{
		return ReviewCriteria.isWaitingForResults();
	}
	//-------------------------------------------------------------------------------------------------------------------
	// Definir una clase  que implementa Runnable
	//********************************************* 
	private Runnable timerMethod=new Runnable() 
	{	
		@Override
		public void run() 
		{		
			// Quiere decir que todo ha ido correctamente! Ahora a mostrar las opciones a presentar a
			// mostrar en la lista con las tabernas
			if ( !WaitingForDataResults() ) 
			{
				// The timer is stopped before DisplayData so the poll does not call it again. The
				// bar is hidden first, so that an events fetch started by DisplayData shows it.
				localTimer.stop();
				
		       	actionBar.setProgressBarVisibility(View.GONE);
				DisplayData(m_extrasBundle);
			}
		}
	};
	
	private Runnable timerMethodWaitEvents=new Runnable() 
	{	
		@Override
		public void run() 
		{		
			// Han llegado los eventos: mostrarlos en la lista
			if ( !m_waitingForEvents ) 
			{
				// The timer is stopped first so DisplayData runs once per completed fetch, and only
				// for a fetch that stored its place: a failed one is not asked again.
				timerWaitForEvents.stop();				
				if ( m_strCurrentProvincia.equals(GlobalVars.g_CodeProvinciaEventos) && (GlobalVars.g_CodeMunicipioEventos == m_currentMunicipio) )
					DisplayData(m_extrasBundle);
		       	actionBar.setProgressBarVisibility(View.GONE);
			}
		}
	};
	//-------------------------------------------------------------------------------------------------------------------   
	public void showDlgError(String strTitle, String strErrorDescr)
	{
			AlertDialog.Builder dlgError = new AlertDialog.Builder(this);
			dlgError.setTitle(strTitle);
			dlgError.setMessage(strErrorDescr)
			        .setCancelable(false)
			        .setPositiveButton("OK", new DialogInterface.OnClickListener() 
			        {
			            public void onClick(DialogInterface dialog, int id) {
			            	dialog.dismiss();
			            }
			        });
			
			
			AlertDialog dlgBuilder = dlgError.create();
			dlgBuilder.show();			
	}
	//-------------------------------------------------------------------------------------------------------------------
	
}
