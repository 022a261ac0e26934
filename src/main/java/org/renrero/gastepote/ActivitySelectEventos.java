/*
 * Lets the user pick events either by tapping a day on a month calendar or through a search
 * button, then passes the chosen filters to ResultsListEventos and closes itself. Coded event
 * records in GlobalVars.g_lstCoderedEvents are 10-character strings: an 8-digit date followed by a
 * type id. GetSelectionEvents filters them by the past-events and type flags, and
 * NotifyChangesToCalendar pushes the result into the CalendarAdapter as marks. Filter changes,
 * month changes and data arrival all call NotifyChangesToCalendar. At creation, a progress dialog
 * and a polling timer wait until ReviewCriteria stops waiting and the coded events for the current
 * place are either already cached or arrive through onDataResponseReceived.
 */
package org.renrero.gastepote;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the calendar's event receiver, so day taps arrive in EventReceived, and as the response
 * listener for the DataAccess request made in WaitingForDataResults.
 */
public class ActivitySelectEventos extends Activity implements View.OnClickListener,ResponseStringListener, EventsConsumer 
{

	final int RB_ACTUALES = 0;
	final int RB_PASADOS = 1;
	final int RB_TODOS = 2;
	/**
	 * Code passed to getListToListView to ask for the event type descriptions.
	 */
	final int CHK_SUBTIPOS_EVENTOS  = 0;
	
	/**
	 * Pattern for the month label: full month name and four-digit year.
	 */
	private static final String dateTemplate = "MMMM yyyy";
	/**
	 * Application context kept in a static field for getAppContext; it stays null until the first
	 * onCreate runs.
	 */
	private static Context context;
	

	private Dialog					m_listDialogTipoEventos=null;
	private GridView 				m_calendarView;
	private CalendarAdapter 		m_calendar;
	private ImageView 				prevMonth;
	private ImageView 				nextMonth;
	private Button					currentMonth;
	private Calendar 				_calendar;
	/**
	 * month is kept 1-based (1 to 12), unlike Calendar.MONTH; onClick and setGridCellAdapterToDate
	 * rely on this.
	 */
	private int month, year;
	private final DateFormat 		dateFormatter = new DateFormat();
	Handler 						m_hdlCalendar = new Handler();
	private Button					m_btnSearchEventos=null;
	private CheckBox				m_checkEventosPasados=null;
	private CheckBox				m_checkTypeSelection=null;
	/**
	 * Filter state read by GetSelectionEvents and ExecuteEventsActivity; m_nTypeEventsSelected
	 * holds the type id chosen in the dialog and only takes effect while m_bTypeEventsSelected is
	 * set.
	 */
	private boolean					m_bShowPassedEvents=false;
	private boolean					m_bTypeEventsSelected=false;
	private int						m_nTypeEventsSelected=0;
	/**
	 * Province and municipality from the launching intent; they decide which coded events are
	 * requested, and both are forwarded to the results screen.
	 */
	private String					m_strProvincia = null;
	private int						m_municipio = 0;
	
	
	private Handler					hdlTimerFromNotification = new Handler();
	/**
	 * Timer that runs timerCtrlFromNotification through hdlTimerFromNotification; it is created
	 * only when data is still missing at creation.
	 */
	private CustomTimer				fromNotificationTimer = null;
	private ProgressDialog 			progressDialog = null; 
	private DataAccess				m_dataAccess = null;
	/**
	 * Readiness flags: the first turns true once ReviewCriteria no longer waits for results, the
	 * second once events for this place are known to be cached or a response has arrived.
	 */
	private boolean					m_bGlobalDataReceived = false;
	private boolean					m_bEventsDataReceived = false;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        context = getApplicationContext();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Extras are optional; without them the province stays null and the municipality 0.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			m_strProvincia = bundle.getString("PROVINCIA");
			m_municipio = bundle.getInt("MUNICIPIO",0);
			
		}
		
		m_dataAccess = new DataAccess();
		
		
        setContentView(R.layout.activity_select_eventos);
        
        // Get current month and year
        _calendar = Calendar.getInstance(Locale.getDefault());
        // Calendar.MONTH counts from 0, so 1 is added to keep month 1-based.
        month = _calendar.get(Calendar.MONTH) + 1;
        year = _calendar.get(Calendar.YEAR);
        Log.d("GastePOTE-Events", "Calendar Instance:= " + "Month: " + month + " " + "Year: " + year);		
        // Initialize the Prev, Next ans current button
		prevMonth = (ImageView) findViewById(R.id.prevMonth);
		prevMonth.setOnClickListener(this);

		currentMonth = (Button) findViewById(R.id.currentMonth);
		currentMonth.setText(DateFormat.format(dateTemplate,_calendar.getTime()));

		nextMonth = (ImageView) findViewById(R.id.nextMonth);
		nextMonth.setOnClickListener(this);
        
        
		// Initializing calendar
        m_calendarView = (GridView) findViewById(R.id.calendar);
        // Initialize the GridCell Adapter
        m_calendar = new CalendarAdapter(getApplicationContext(), R.id.calendar_day_gridcell, month, year);
        // Registering this activity lets a tap on a day reach EventReceived.
        if (m_calendar != null) {
        	m_calendar.setEventReceiver(this);
        }
        // Besides applying the current marks, this call posts the runnable that attaches the
        // adapter to the grid; nothing else in onCreate sets the grid's adapter.
        NotifyChangesToCalendar();

        
        
        
        
        
        
        m_checkEventosPasados = (CheckBox)findViewById(R.id.chkboxShowPrevious);
        m_checkTypeSelection = (CheckBox)findViewById(R.id.chkboxSelectByType);
        m_btnSearchEventos = (Button)findViewById(R.id.btnSearchSelection);
        
    	// Both boxes are unchecked before addListeners runs, so setting their initial state fires
    	// no listener and the flags start in step with the boxes.
    	if (m_btnSearchEventos != null && m_checkEventosPasados!= null && m_checkTypeSelection!= null) {
      	  	m_checkEventosPasados.setChecked(false);
      	  	m_bShowPassedEvents=false;
      	  	m_checkTypeSelection.setChecked(false);
      	  	m_bTypeEventsSelected=false;
    		addListeners();
    	}
    	
    	// Si aun faltan datos, se muestra el progreso y se comprueba periodicamente
    	if (WaitingForDataResults()) {
            // WaitingForDataResults may already have started the DataAccess request on this first
            // call; the timer then calls it again each period of 200 until it reports false.
            progressDialog = ProgressDialog.show(this, "", "Obteniendo datos...");
            if (fromNotificationTimer == null) {
                fromNotificationTimer = new CustomTimer(hdlTimerFromNotification, timerCtrlFromNotification, 200);
            }
            fromNotificationTimer.start();
    	}

    }
    
    @Override
    protected void onDestroy() {
    	// Stopping the timer and dismissing the dialog keeps the polling runnable from running,
    	// and the dialog from staying attached, after the activity is gone.
    	if (fromNotificationTimer != null)
    		fromNotificationTimer.stop();
    	if (progressDialog != null)
    		progressDialog.dismiss();
    	super.onDestroy();
    }

    public static Context getAppContext() {
    	return ActivitySelectEventos.context;
    }	
	
    @Override
    public void EventReceived(int codeEvento, String data) {
    	// A day tap becomes a one-day search; data is expected to start with the 8-digit date,
    	// which ExecuteEventsActivity checks.
    	if (codeEvento == Constants.EVENTS.EVT_ONCALENDAR_CLICK) {
    		ExecuteEventsActivity(Constants.EVTS_SELECTION.UN_DIA, data);
    	}
    	
    }
	
    
    /**
     * Sets a new GridCell adapter for the given month and year and shows it
     **/
    private void setGridCellAdapterToDate(int month, int year) {
        // A fresh adapter is built for each month, so it starts without marks; both callers run
        // NotifyChangesToCalendar afterwards to put them back.
        m_calendar = new CalendarAdapter(getApplicationContext(), R.id.calendar_day_gridcell, month, year);
        m_calendar.setEventReceiver(this);
        // Calendar months are 0-based, but month is kept 1-based. The day is the 1st, so a shorter
        // month does not roll over into the next.
        _calendar.set(year, month - 1, 1);
		currentMonth.setText(DateFormat.format(dateTemplate, _calendar.getTime()));
        m_calendar.notifyDataSetChanged();
        m_calendarView.setAdapter(m_calendar);
        
    }
    
	@Override
	public void onClick(View v) {
		   if (v == prevMonth) {
	            // Stepping back from month 1 wraps to month 12 of the previous year, so month 1 of
	            // year Y becomes month 12 of Y-1.
	            if (month <= 1) {
	                month = 12;
	                year--;
	            } else {
	                month--;
	            }
	            Log.d("GastePOTE-Events", "Setting Prev Month in GridCellAdapter: " + "Month: " + month + " Year: " + year);
	            setGridCellAdapterToDate(month, year);
	            NotifyChangesToCalendar();
	        }
	        if (v == nextMonth) {
	            // month > 11 can only mean 12, which wraps to month 1 of the next year; any other
	            // month just grows by one.
	            if (month > 11) {
	                month = 1;
	                year++;
	            } else {
	                month++;
	            }
	            Log.d("GastePOTE-Events", "Setting Next Month in GridCellAdapter: " + "Month: " + month + " Year: " + year);
	            setGridCellAdapterToDate(month, year);
	            NotifyChangesToCalendar();
	        }
		
	}
	

	
	
	/**
	 * Returns an empty list when there are no event types loaded.
	 */
	private List<String> getListToListView(int codeDataType) {
		// The descriptions keep the order of GlobalVars.g_lstTipoEventos, so a list position is
		// also an index into that list, which listenerTipoEventos relies on.
		List<String> list = new ArrayList<String>(); 
		if (codeDataType == CHK_SUBTIPOS_EVENTOS) {
			if (GlobalVars.g_lstTipoEventos != null) {
				int sizeArray = GlobalVars.g_lstTipoEventos.size();
				if (sizeArray > 0) {
					list = new ArrayList<String>();
					for (int i=0;i<sizeArray;i++) {
						list.add(GlobalVars.g_lstTipoEventos.get(i).getDescription());
					}
				}
			}
		}	
		return list;
	}
	
	private void addListeners() {
		
		// Toggling past events only changes which marks are drawn; the flag is read again by
		// GetSelectionEvents and by the search button.
		m_checkEventosPasados.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (m_checkEventosPasados.isChecked()) {
					m_bShowPassedEvents=true;
				} else {
					m_bShowPassedEvents=false;
				}
				NotifyChangesToCalendar();
				
			}
		});

		m_checkTypeSelection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking opens the type dialog and sets the flag at once, but the marks only
				// change after a type is picked in listenerTipoEventos. Until then, or if the
				// dialog is cancelled, m_nTypeEventsSelected keeps its last value, 0 at first.
				if (m_checkTypeSelection.isChecked()) {
					ShowDialogTipoEventos();
					m_bTypeEventsSelected = true;
				} else {
					// Unchecking restores the label and redraws the marks without the type filter.
					m_checkTypeSelection.setText("Seleccionar por tipo");
					m_bTypeEventsSelected = false;
					NotifyChangesToCalendar();
				}
				
			}
		});
			
		m_btnSearchEventos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	if (m_bShowPassedEvents) {
        			ExecuteEventsActivity(Constants.EVTS_SELECTION.TODOS, null);
        			
            	} else {
            		ExecuteEventsActivity(Constants.EVTS_SELECTION.ACTUALES, null);
                	
            	}
            }
        });
	}
	
	/**
	 * Builds the extras for ResultsListEventos from the current filters and starts it. For UN_DIA,
	 * the first 8 characters of dataSelection must parse as an integer above zero; otherwise the
	 * bundle is dropped and nothing starts.
	 */
	private void ExecuteEventsActivity(int typeSelection, String dataSelection) {
		
		boolean bStartActivity = true;
		
        
        //Filtros seleccionados
        Intent	intentEventos = null;
        Bundle	bdlEventos = new Bundle();
        
        if (bdlEventos != null) {
            bdlEventos.putString("TITLE_ACTIONBAR","Visor de Eventos");
            bdlEventos.putString("EVTS_PROVINCIA", m_strProvincia);
            // A municipality of 0 or below is sent as 0, so -3 becomes 0.
            bdlEventos.putInt("EVTS_MUNICIPIO", (m_municipio > 0 ? m_municipio : 0));
            
            // At most one type filter is sent: either the count 1 plus the id under SELECT01, or
            // the count 0 alone.
            if (m_bTypeEventsSelected) {
            	bdlEventos.putInt("EVT_NUM_SELECTIONS",1);
            	String strTagToWrite = "SELECT01";
            	bdlEventos.putInt(strTagToWrite, m_nTypeEventsSelected);
            } else {
            	bdlEventos.putInt("EVT_NUM_SELECTIONS",0);
            }
            bdlEventos.putInt("EVT_SELECTION_TYPE", typeSelection);
            if (typeSelection == Constants.EVTS_SELECTION.UN_DIA) {
            	if (dataSelection != null) {
            		// Only the 8-digit date prefix is passed on; anything after it in
            		// dataSelection is ignored.
            		if (Utils.isInteger(dataSelection.substring(0,8))) {
            			if (Integer.valueOf(dataSelection.substring(0,8)).intValue() > 0)
            				bdlEventos.putString("EVTS_DATE_SEL", dataSelection.substring(0,8));
            			else
                			bdlEventos = null;
            		} else {
            			bdlEventos = null;
            		}
            	} else {
        			bdlEventos = null;
            	}
            }
        }

        
        if (bdlEventos != null) {
        	intentEventos = new Intent(getApplicationContext(), ResultsListEventos.class);
        	if (intentEventos != null) {
        		intentEventos.putExtras(bdlEventos);
        		startActivity(intentEventos);
        	} else {
        		bStartActivity = false;
        	}
        } else {
    		bStartActivity = false;
        }
		
		// finish only follows a started activity, so a rejected day tap leaves the selection
		// screen open.
		if (bStartActivity)
		{
			finish();
		} 
	}    
		

	
	
	private void ShowDialogTipoEventos()
	{

		// A new dialog is built each time the box is checked; listenerTipoEventos dismisses it and
		// drops the reference.
		m_listDialogTipoEventos = new Dialog(this);
		m_listDialogTipoEventos.setTitle("Qué buscas...?");
		LayoutInflater layout = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = layout.inflate(R.layout.dlg_common_dialog, null, false);
		m_listDialogTipoEventos.setContentView(v);
		m_listDialogTipoEventos.setCancelable(true);
		ListView listRutas = (ListView)m_listDialogTipoEventos.findViewById(R.id.list_dialog);
		listRutas.setOnItemClickListener(listenerTipoEventos);
		
		listRutas.setAdapter(new ArrayAdapter<String>(this,R.layout.dlg_common_dialog_list_item,getListToListView(CHK_SUBTIPOS_EVENTOS)));
		m_listDialogTipoEventos.show();
		
	}
	
	
	/**
	 * Handles a pick in the type dialog: puts the chosen type's description, in upper case, on the
	 * checkbox label and stores its id as the filter. It then closes the dialog and redraws the
	 * marks.
	 */
	public AdapterView.OnItemClickListener listenerTipoEventos = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView av, View view, int position, long id) {
 
        	if ((position >= 0) && (m_checkTypeSelection != null)) {
        		m_checkTypeSelection.setText("ver por... "+GlobalVars.g_lstTipoEventos.get(position).getDescription().toUpperCase());
        		m_nTypeEventsSelected = GlobalVars.g_lstTipoEventos.get(position).getIdType();
        		m_bTypeEventsSelected = true;
        	}
        	m_listDialogTipoEventos.dismiss();
        	m_listDialogTipoEventos = null;
			NotifyChangesToCalendar();

        }
    };
	

    /**************************************************************************
     * <p>TRATAMIENTO DE RESOPUESTAS A LAS PETICIONES</p>
     * 
     **************************************************************************************************/
    
    @Override
    public void onDataResponseReceived(String response)
    {
    	// The response is a 4-digit count followed by that many 10-character records, each an
    	// 8-digit date and then the type id. For a count of 2, the loop reads characters 4 to 13
    	// and then 14 to 23.
    	if (response.length() > 0) {
    		String numEventos = response.substring(0, 4);
    		if (Utils.isInteger(numEventos)) {
    			Integer nroDeEventos = Integer.valueOf(numEventos);
    			if (nroDeEventos.intValue() > 0) {
    				// Procesamiento de los datos recibidos
    				try {
    					// The shared list is reused and emptied, so the new place's records
    					// replace the old ones.
    					if (GlobalVars.g_lstCoderedEvents == null) {
    						GlobalVars.g_lstCoderedEvents = new ArrayList<String>();
    					}
    					if (GlobalVars.g_lstCoderedEvents.size() > 0) {
    						GlobalVars.g_lstCoderedEvents.clear();
    					}
    					int currentOffset = 4;
    					for (int evt = 0; (evt<nroDeEventos); evt++) {
    						String strElement = response.substring(currentOffset, currentOffset+10);  
    						GlobalVars.g_lstCoderedEvents.add(strElement);
    						currentOffset = currentOffset+10;
    					} 
    					// Recording the place lets WaitingForDataResults skip the request for the
    					// same province and municipality.
    					GlobalVars.g_codeProvinciaCoderedEvents = m_strProvincia;
    					GlobalVars.g_CodeMunicipioCoderedEvents = m_municipio;
    					
    					NotifyChangesToCalendar();
    					
    				} catch (Exception e) {
    					// A response shorter than its count marks none of its days.
    					GlobalVars.g_lstCoderedEvents.clear();
    					NotifyChangesToCalendar();
    				}
    			}
    			else if (GlobalVars.g_lstCoderedEvents != null) {
    				// No events here: the previous place's marks go.
    				GlobalVars.g_lstCoderedEvents.clear();
    				// The place is recorded here only when a list already exists; with no list
    				// yet, a zero count leaves the cached place unchanged.
    				GlobalVars.g_codeProvinciaCoderedEvents = m_strProvincia;
    				GlobalVars.g_CodeMunicipioCoderedEvents = m_municipio;
    				NotifyChangesToCalendar();
    			}
    		}
    	} 
    	// Set for every response, including empty ones and those whose count does not parse, so
    	// the waiting timer can stop.
    	m_bEventsDataReceived = true;
    }

    
    /**
     * Sets the marks on the adapter first, then has the runnable re-attach it through
     * runOnUiThread, so the views are touched on the UI thread whichever thread calls. Returns
     * false, marking nothing, when the adapter or grid is missing.
     */
    private boolean NotifyChangesToCalendar() {
    	boolean bValRet = false;
    	
    	if ((m_calendar != null) && (m_calendarView != null)) {
        	List<String> lstSelectionEvents = GetSelectionEvents();
        	
        	// Obtengo las fechas que hay que marcar en el calendario
        	m_calendar.SetMarkSelectionByDate(lstSelectionEvents);
        	// Genero el Runnable para que notifique los cambios
        	RunnableCalendarAdapter runnableAdapter = new RunnableCalendarAdapter(m_calendarView, m_calendar);
        	
        	runOnUiThread(runnableAdapter);
        	bValRet = true;
    	}
    	return bValRet;
    }
    
    /**
     * Being static, it holds only the grid and adapter it was given and no reference to the
     * activity; setting the adapter again after notifyDataSetChanged makes the grid redraw with
     * the new marks.
     */
    private static class RunnableCalendarAdapter implements Runnable
    {
    	    private final CalendarAdapter calendarAdapter;
    	    private final GridView calendarView;

    	    RunnableCalendarAdapter(GridView _calendarView, CalendarAdapter _calendarAdapter)
    	    {
    	        calendarAdapter = _calendarAdapter;
    	        calendarView = _calendarView;
    	    }

    	    public void run()
    	    {
    	        calendarAdapter.notifyDataSetChanged();
    	        calendarView.setAdapter(calendarAdapter);

    	    }
    }
    
    
    /*****************************************************************************************************
     * 
     * 
     * @return List<String> with the dates of the events to mark
     * 
     *****************************************************************************************************/
    private List<String> GetSelectionEvents() {
    	// Returns null when there are no coded events at all, and otherwise a list of 8-digit
    	// dates that may be empty; a day with several events appears several times.
    	List<String> lstReturn = null;
    	int numEventsToProcess = 0;
    	String currentDate = "";
    	
    	if (GlobalVars.g_lstCoderedEvents !=null)
    		lstReturn = new ArrayList<String>();
    	if (lstReturn != null) {
        	numEventsToProcess = GlobalVars.g_lstCoderedEvents.size();
        	if (numEventsToProcess == 0)
        		lstReturn = null;
    	}
    	
    	// Si hay algo que procesar, obtengo la fecha actual 
    	if (lstReturn != null) {
    		// Today's date is built from year, 1-based month and day, each passed through
    		// Utils.rightJustify with widths 4, 2 and 2 and fill '0', so it lines up with the
    		// 8-digit record dates.
    		Calendar calendar = Calendar.getInstance();
    		currentDate = Utils.rightJustify(String.valueOf(calendar.get(Calendar.YEAR)).trim(), 4, '0') + 
    						Utils.rightJustify(String.valueOf(calendar.get(Calendar.MONTH)+1).trim(),2,'0') +
    						Utils.rightJustify(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)).trim(), 2, '0');
    	}
    	
    	// Obtengo la fecha en crudo de la cadena de eventos
    	if (lstReturn != null) {
    		for (int evt=0; (evt<numEventsToProcess);evt++) {
    			boolean bItemExcluded = false;
    			// We must discard those events previous to the current date if the
    			// include previous events is false
    			if (!bItemExcluded && !m_bShowPassedEvents) {
    				// Fixed-width digit strings compare in the same order as the dates they hold,
    				// so a negative compareTo means the event lies before today; today itself is
    				// kept.
    				if (GlobalVars.g_lstCoderedEvents.get(evt).substring(0,8).compareTo(currentDate)<0) {
    					bItemExcluded = true;
    				}
    			}
    			
    			// We must discard all the selection events different to the selection
    			if (!bItemExcluded && m_bTypeEventsSelected) {
    				// The type id is everything after the date, parsed as an integer; in a
    				// 10-character record that is the last two characters, so a record ending in
    				// 07 matches type 7.
    				if (Integer.valueOf(GlobalVars.g_lstCoderedEvents.get(evt).substring(8)).intValue() != m_nTypeEventsSelected) {
       					bItemExcluded = true;
    				}
    			}
    			
    			if (!bItemExcluded) {
    				lstReturn.add(GlobalVars.g_lstCoderedEvents.get(evt).substring(0,8));
    			}
    		}
    	}
    	
        return lstReturn;
    }
    
    
    
    /**
     * Run by the timer: once no data is awaited, it dismisses the progress dialog and stops and
     * releases the timer.
     */
    private Runnable timerCtrlFromNotification = new Runnable() {
	    @Override
	    public void run() {
	    	if (!WaitingForDataResults()) { 
	    		progressDialog.dismiss();
	    		progressDialog = null;
	    		
	    		fromNotificationTimer.stop();
	    		fromNotificationTimer = null;
	    	
	    	}
	    }

	};
	
    /**
     * Returns true while data is still awaited. On the first check after ReviewCriteria stops
     * waiting, cached events are reused if they belong to the same province and municipality.
     * Otherwise a DataAccess request is made, and its reply sets m_bEventsDataReceived in
     * onDataResponseReceived. Because m_bGlobalDataReceived becomes true at that moment, the
     * request is made at most once.
     */
    private boolean WaitingForDataResults() {
    	boolean bResult = true;
    	
    	// Fase 1: Comprobar si hemos sido notificados de que hay resultados
    	if (!m_bGlobalDataReceived) {
    		m_bGlobalDataReceived = !ReviewCriteria.isWaitingForResults();
    		if (m_bGlobalDataReceived) {
    			// Si me han notificado, es el momento que verificar que datos pueden ser utiles
    			if (GlobalVars.g_codeProvinciaCoderedEvents.equals(m_strProvincia) && GlobalVars.g_CodeMunicipioCoderedEvents == m_municipio) {
    				// No es necesario volver a obtener los datos porque ya han sido obtenidos previamente
    				m_bEventsDataReceived = true;
    			} else {
    				// Hay que obtener los eventos codificados de la provincia y municipio
    				if (m_dataAccess != null) {
    					m_dataAccess.ObtenerEventosCodificados(this, m_strProvincia, m_municipio);
    				}
       			}
    		}
    	}
    	
    	if (m_bGlobalDataReceived && m_bEventsDataReceived)
    		bResult = false;
    	
    	return bResult;
    }
	

}
