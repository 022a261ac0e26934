/*
 * Shows a list of taberna results. onCreate reads the title and province from the intent extras
 * and picks a layout. It then either shows the selection from ReviewCriteria at once or starts a
 * timer that keeps checking ReviewCriteria until the results are ready. DisplayData builds the row
 * adapter and fills in photos from stored images or from asynchronous downloads, whose callbacks
 * reach the adapter on the UI thread through a static reference. Clicking a row opens PubliGeneral
 * with the taberna's original position, and onDestroy stops the timer and shuts down the shared
 * DataAccess.
 */
package org.renrero.gastepote;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;

public class ResultsList extends ListActivity implements DownloaderImagesListener {

	private String m_strCurrentProvincia =   null;
	Bundle m_extrasBundle = null;
	
	public ListView listTabernasList = null;
	/**
	 * Rows shown by the list, taken from ReviewCriteria.GetSelection; the adapter wraps this same
	 * list.
	 */
	private ArrayList<Taberna> m_localsList = null;
	/**
	 * Static so the static SetPhotoToListAdapter can reach the adapter built by the latest
	 * DisplayData call.
	 */
	private static IconListViewAdapter m_adapter;
	/**
	 * Static and also used by timerMethod to hide the progress bar.
	 */
	static ActionBar actionBar;
	/**
	 * Shared across instances; created in onCreate when null, then closed and reset to null in
	 * onDestroy.
	 */
	public static DataAccess  dataPPote = null; //La clase de acceso a datos
	
	
	/*******************************************************
	 * Channel to know if all THE DATA is already downloaded
	 ********************************************************/
	private Handler 	 hdlTimer = new Handler();              // Handler for timer processing
	private CustomTimer  localTimer = null;                     // Timer for process the response
	
	// Polls until the data results are ready, then displays them
	private Runnable timerMethod = new Runnable() {
		@Override
		public void run() {
			if (!WaitingForDataResults()) {
				localTimer.stop();
				DisplayData(m_extrasBundle);
				actionBar.setProgressBarVisibility(View.GONE);
			}
		}
	};
	/***************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    if(localTimer != null) {
		    localTimer.stop();
	    }

		if (dataPPote == null) {
			dataPPote = new DataAccess();
		}
	    
	    String titleActionBar = "";
        
		//We obtain the TITLE_ACTIONBAR parameter
        Intent intent = getIntent();
        m_extrasBundle = intent.getExtras();
        
        if (m_extrasBundle != null) {
        	titleActionBar = m_extrasBundle.getString("TITLE_ACTIONBAR");

        	
        	//We want to know if the query is for a Provincia or not
    		m_strCurrentProvincia =  m_extrasBundle.getString("RESULTS_FOR_PROVINCIAS");
    		// Only a non-empty province name changes the DataAccess working province; otherwise
    		// its current one is kept.
    		if (m_strCurrentProvincia != null &&
				m_strCurrentProvincia.length() > 0) {
    			
    			dataPPote.SetProvinciaForWork(m_strCurrentProvincia);
    		}        	
        }
        
    	//We check the layout
		try {
			// Bilbao gets its own layout; if setting the chosen layout throws, the plainer
			// resultsquerysinfondo layout is used instead.
			if (m_strCurrentProvincia != null && m_strCurrentProvincia.equals(Constants.PROVINCIAS.BILBAO)) {
			    setContentView(R.layout.resultsquery_to_bi);
			}
			else {
			    setContentView(R.layout.resultsquery);	
			}
		}
		catch (Exception e){
			setContentView(R.layout.resultsquerysinfondo);
		}		
        
		//ACTION BAR
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		// Home returns to ReviewCriteria; FLAG_ACTIVITY_CLEAR_TOP closes the activities above an
		// existing ReviewCriteria instead of stacking a new one.
		actionBar.setHomeAction(new ActionBar.IntentAction(this, createIntent(this), R.drawable.home));
		if (titleActionBar != null) {
			actionBar.setTitle(titleActionBar);
		}

		//If Data results are prepared
		if (!WaitingForDataResults()) {
			DisplayData(m_extrasBundle);
		}
		else {
			//Data results are not prepared.Launch timer
			if(localTimer == null) {
				// The timer is built once per instance with the handler and timerMethod, which
				// stops it and displays the data once ReviewCriteria stops waiting.
				localTimer = new CustomTimer(hdlTimer, timerMethod, 200);
			}
			localTimer.start();
			actionBar.setProgressBarVisibility(View.VISIBLE);
		}
	}
	
	public static Intent createIntent(Context context) {
        Intent i = new Intent(context, ReviewCriteria.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }
	
	private boolean WaitingForDataResults() {
		
		return ReviewCriteria.isWaitingForResults();
			
	}
	
	
	/**
	 * Builds the adapter over the current selection, then fills in row photos. A photo already
	 * stored in ReviewCriteria.m_dbImgs is applied at once; otherwise it is requested
	 * asynchronously from DataAccess, with this activity as the listener.
	 */
	private void DisplayData(Bundle _bundle) {
		String strValToDisplay = "";
		
		m_localsList = ReviewCriteria.GetSelection(_bundle);
		
		//Fast scroll for the ListView only if the list has more than 10 items
		if (m_localsList.size() > 10) {			
			IndexableListView lstView = (IndexableListView) findViewById(android.R.id.list);

			if (lstView != null) {
				lstView.setFastScrollEnabled(true);
			}
		}
		

		m_adapter = new IconListViewAdapter(this, R.layout.resultslist, m_localsList);
		setListAdapter(m_adapter);
		
		//Download foto tabernas
		int sizeList = m_localsList.size();
		if (sizeList > 0) {
			for(int i=0; i < sizeList; i++) {
				// A failure for one taberna is caught, so the loop still handles the remaining
				// rows.
				try {
					Bitmap imgVista = Utils.ExistVistaInDB(ReviewCriteria.m_dbImgs, m_localsList.get(i).getID());
					if (imgVista != null ) {
						m_adapter.onFotoTabernaDownloaded(m_localsList.get(i).getID(),
								                          imgVista);
					}
					else if (dataPPote != null) {
						dataPPote.ObtenerFotoTabernaAsync(this, m_localsList.get(i).getID(), this.getBaseContext());
					}
				}
				catch (Exception e){
					strValToDisplay = e.getMessage();
				}
			}
			
			m_adapter.notifyDataSetChanged();
			
			String title = actionBar.getTitle();
			actionBar.setTitle(title);

		}
		
	}
	
	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id) {
		
		Intent intent = new Intent(this, PubliGeneral.class);

		Bundle extras = new Bundle();		
		// A stored original position of -1 means there is none, so the row's list position is sent
		// instead; e.g. -1 on row 4 sends 4.
		int positionOriginal = m_localsList.get(position).getPositionOriginal();
		extras.putInt("TABERNA_POS_ORIGINAL", (positionOriginal != -1 ? positionOriginal : position));
		intent.putExtras(extras);
		startActivity(intent);
	}

	@Override
    public void onDestroy() {
		// Downloads are ended before the data store is closed. The static reference is then
		// cleared so the next onCreate creates a fresh DataAccess.
		if(localTimer != null)
			localTimer.stop();
		//We are going to finish the download images process
		dataPPote.FinalFotoTabernaAsync();
		//Close the data base
		dataPPote.CloseData();
		
		dataPPote = null;
    	
    	super.onDestroy();
    }	

	
	//********************************************************
	// This Class is created to add the photo
	// to each item of the array adapter  !!!!
	//********************************************************
	private static class RunnableSetPhotoAdapter implements Runnable {
		
        private final int id;
        private final Bitmap bmpBitmap;
        ResultsList resultList;
        
        RunnableSetPhotoAdapter(int _id, Bitmap _bmpTaberna, ResultsList _listActivity) {
        	id = _id;
        	bmpBitmap = _bmpTaberna;
        	resultList = _listActivity;
        }
        
        /**
         * Runs on the UI thread and applies the photo through the static adapter reference.
         */
        public void run() {
        	SetPhotoToListAdapter(id, bmpBitmap);
        }
    }
	
	@Override
	public void onResponseDownloadedBitmap(boolean okDownload, int id,
			Bitmap bmpBitmap) {
		// Failed downloads are dropped. Successful ones are posted with runOnUiThread because the
		// adapter and its views may only change on the UI thread.
		if (okDownload) {
       		//The file was downloaded properly
			RunnableSetPhotoAdapter runnableSetPhoto = new RunnableSetPhotoAdapter(id, bmpBitmap, this);
       		this.runOnUiThread(runnableSetPhoto);			

		}
		
	}
	
	//We are going to add our photo to the array adapter
	public static void SetPhotoToListAdapter(int id, Bitmap bmpBitmap) {
		// Null bitmaps and ids of 0 or less are ignored; the photo goes to whichever adapter
		// m_adapter holds at that moment.
		if (bmpBitmap != null &&
			id > 0) {

			m_adapter.onFotoTabernaDownloaded(id, bmpBitmap);
		}
		
	}
	
	/**
	 * Non-static inner class, so its calls to getSystemService, DiasToText, FormatPricePintxoPote
	 * and getNombreMunicipio go to the enclosing activity.
	 */
	public class IconListViewAdapter extends ArrayAdapter<Taberna> implements SectionIndexer {

		private ArrayList<Taberna> items;
		/**
		 * Section letters for fast scroll; index 0, '#', stands for names that start with a digit.
		 */
		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		
		public IconListViewAdapter(Context context, int textViewResourceId, ArrayList<Taberna> objects) {
			super(context, textViewResourceId, objects);
			items = objects;
			
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View viewList = convertView;
			// A new row is inflated only when no recycled view is given. The layout depends on
			// screen density or a screen height above 880, so a recycled row keeps the layout it
			// was first inflated with.
			if (viewList == null) {
				LayoutInflater viewInflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				//Layout chosen by screen density and height
				if (ReviewCriteria.DensityScreen == Constants.SCREENDENSITY.HIGH || ReviewCriteria.SizeHeightScreen > 880) {
					viewList = viewInflate.inflate(R.layout.resultslist_high, null);
				}
				else if (ReviewCriteria.DensityScreen == Constants.SCREENDENSITY.MEDIUM) {
					viewList = viewInflate.inflate(R.layout.resultslist_medium, null);
				} else {
				    viewList = viewInflate.inflate(R.layout.resultslist, null);
				}
			}
			
			Taberna taberna = items.get(position);
			
			if (taberna != null) {
				TextView textName = (TextView) viewList.findViewById(R.id.row_name_text);
				TextView textDirection = (TextView) viewList.findViewById(R.id.row_direction_text);
				TextView textPintxoPote = (TextView) viewList.findViewById(R.id.row_pintxopote_text);
				RatingBar rtbValoracion = (RatingBar) viewList.findViewById(R.id.rtbValoracion);
				ImageView image = (ImageView) viewList.findViewById(R.id.icon);         
				
				//If Bitmap has been downloaded, we draw it
				if (taberna.getBitmap() != null) {
					image.setImageBitmap(taberna.getBitmap());
				}
				else { //We set a default bitmap BLANCA
					image.setImageResource(R.drawable.vistadefault);
				}
				
				if (textName != null) {
					textName.setText(taberna.getName());
				}
				if (textDirection != null) {
					textDirection.setText(taberna.getDirection()+"        "+getNombreMunicipio(taberna.getMunicipio()));
				}

				String  strDias;
				String  strPrecio;

				if (textPintxoPote != null) {
					//En caso de que la taberna no tenga una ruta PintxoPote asociada
					//aparecerá en esta parte la especialidad, si la tiene.
					
					//Hemos de tener en cuenta los distintos casos en la ruta de PPote
					if(     taberna.getRutaPPote() != null &&
						    !taberna.getRutaPPote().equals("0")) {
						//Checking days of Pintxo poteo
						strDias = DiasToText(new StringBuilder().append(taberna.getDias().trim()).append(taberna.getOtrosDias().trim()).toString());
						strPrecio = FormatPricePintxoPote(taberna.getPrecioPPote());
						String strToTextPPote = "PintxoPote: "+strDias+". Precio: "+strPrecio;
						textPintxoPote.setText(strToTextPPote);
					}
					else {
						if(taberna.getEspecialidad().trim().length() == 0){
							//Little trick in order to keep the height of the label
							textPintxoPote.setText(" ");
						}
						else{
							textPintxoPote.setText(Utils.rtrim(taberna.getEspecialidad()));
						}
					}
				}

				if (rtbValoracion != null &&
					taberna.getValoracion() > 0) {
					rtbValoracion.setRating((float)taberna.getValoracion());
				}
				
				// Dependiendo de si la linea es par o impar pintamos de un 
				// color un otro.
				if((position % 2) == 0){
				    //Color blanco
				        viewList.setBackgroundColor(0x00ffffff);
				    }else{
				 // Color gris
				        viewList.setBackgroundColor(0x70acacac);
				    }
			}
			
			return viewList;
		}
		
		/**
		 * Sets the bitmap on the first taberna with a matching id, and refreshes the list even
		 * when no id matches.
		 */
		public void onFotoTabernaDownloaded(int id, Bitmap bmpTaberna) {
			//We are going to search in the array if the taberna has an ID equal
			//to the one received
			int sizeList = items.size();
			for (int i=0; i < sizeList; i++) {
				Taberna taberna = items.get(i);
				if (taberna.getID() == id) {
					taberna.setBitmap(bmpTaberna);
					break;
				}
			}
			
			//We notify that the data has changed
			this.notifyDataSetChanged();
		}
		
		//Metodo para obtener un item a partir de su posicion.
		public Taberna GetItemFromPosition(int _position) {
			return items.get(_position);
		}
		
		/**
		 * Walks from the requested section back toward '#' and returns the first item whose name's
		 * first letter matches by Utils.match; '#' matches the digits 0 to 9. E.g. section 3 ('C')
		 * with no C names falls back to the first B name, then A, then a digit name; it returns 0
		 * when nothing matches.
		 */
		@Override
        public int getPositionForSection(int section) {
            for (int i=section ; i>=0 ; i--) {
            	for (int j=0 ; j<getCount() ; j++) {
					if (i == 0) {
						for (int k=0 ; k<=9 ; k++) {
							if (Utils.match(String.valueOf(((Taberna)getItem(j)).getName().charAt(0)), String.valueOf(k)))
								return j;
						}
					}
					else {
						if (Utils.match(String.valueOf(((Taberna)getItem(j)).getName().charAt(0)), String.valueOf(mSections.charAt(i))))
							return j;
					}
				}
			}		
			return 0;
		}

		/**
		 * Every position reports section 0.
		 */
		@Override
        public int getSectionForPosition(int position) {
		     return 0;
	    }

		/**
		 * Returns one single-character string for each character of mSections, 27 in all.
		 */
		@Override
		public Object[] getSections() {
			 String[] sections = new String[mSections.length()];
		     for (int i=0; i<mSections.length(); i++)
		         sections[i] = String.valueOf(mSections.charAt(i));
		     return sections;
		}
	}
	

    /**
     * Each character must be a digit. Digits 1 to 7 become Monday to Sunday names joined by
     * commas, other digits are skipped, and a non-digit makes parseInt throw
     * NumberFormatException. E.g. "135" gives "Lunes,Miércoles,Viernes"; null or blank input gives
     * an empty string.
     */
    public String DiasToText(String _dias) {
    	String strReturn = "";
    	String strDia = "";
    	int Dia = 0;
    	int counterDias = 0;
    	
    	if (_dias != null) {
    	    String s = _dias.trim();
    		if (s.length() > 0) {
      			for(int i=0; i < s.length(); i++) {
    				Dia = Integer.parseInt(s.substring(i,i+1));
                    if (Dia >= 1 &&
                    	Dia <= 7) {
                    	strDia = "";
                        counterDias++;
                        
                    	switch(Dia) {
                    	case 1:
                    		strDia = "Lunes";
                    		break;
                    	case 2:
                    		strDia = "Martes";
                    		break;
                    	case 3:
                    		strDia = "Miércoles";
                    		break;
                    	case 4:
                    		strDia = "Jueves";
                    		break;
                    	case 5:
                    		strDia = "Viernes";
                    		break;
                    	case 6:
                    		strDia = "Sábado";
                    		break;
                    	case 7:
                    		strDia = "Domingo";
                    		break;
                    	default:
                    		counterDias--;
                    		break;
                    	}
                    	// A comma goes before every name after the first, counting only accepted
                    	// digits, so "105" gives "Lunes,Viernes".
                    	if (counterDias > 1) {
                    		strReturn += ",";
                    	}
                    	strReturn += strDia;
                    }
    			}
    			return strReturn;
    		}
    	}
    	
    	return strReturn;
    }
    
	/**
	 * Reads the last two characters as cents: "150" gives "1.50 euros", "100" gives "1 euro" and
	 * "200" gives "2 euros". A null or a string shorter than two characters throws.
	 */
	public String FormatPricePintxoPote(String _precio)  {
		
		//Obtenemos la parte entera y la decimal
		String strParteEntera = _precio.substring(0, _precio.length()-2);
		String strParteDecimal = _precio.substring(_precio.length()-2);
		String formatedPrice = strParteEntera;
		
		if(!strParteDecimal.equals("00")) {
			formatedPrice += "."+strParteDecimal;
		}
		
		if (strParteEntera.equals("1") &&
			strParteDecimal.equals("00")){
			formatedPrice += " euro";
		}
		else {
			formatedPrice += " euros";
		}
		
		return formatedPrice;
	}
	
	/**
	 * Searches GlobalVars.g_lstMunicipios in order by code and returns the upper-cased description
	 * of the first match. It returns an empty string when the list is null, empty or has no match.
	 */
	public String getNombreMunicipio(int codeMunicipio) {
	 	String strMunicipio = "";

      	if (GlobalVars.g_lstMunicipios != null) {
      		int size = GlobalVars.g_lstMunicipios.size();
      		if (size > 0) {
      			for (int i=0; i<size; i++) {
      				if(GlobalVars.g_lstMunicipios.get(i).getCodeMunicipio() == codeMunicipio) {
      					strMunicipio = GlobalVars.g_lstMunicipios.get(i).getDescMunicipio().toUpperCase();
          				break;
      				}
      			}
      		}
      	}

	    return strMunicipio;
	}	
	
}
