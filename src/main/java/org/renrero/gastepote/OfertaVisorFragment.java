/*
 * Shows one page of local offers as a list, taking that page's offers from the shared
 * GlobalVars.g_lstOfertasLocales and fetching each missing photo in the background. The fragment
 * arguments supply the province code and the page index, and onCreateView renders that page
 * through DisplayData, which installs the adapter and sends one photo request per offer that has
 * an image id but no bitmap yet. Each answer comes back through onResponseDownloadedBitmap, which
 * moves the bitmap to the UI thread, where the adapter finds its offer by a combined id and stores
 * it. An atomic count of pending downloads decides whether the action bar shows its progress bar.
 * Tapping an offer whose photo is already loaded opens OfertaVisorIntent for that page and
 * position.
 */
package org.renrero.gastepote;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class OfertaVisorFragment extends ListFragment implements DownloaderImagesListener, AdapterView.OnItemClickListener 
{	
	/**
	 * Created in onCreate and released in onDestroy; every photo request goes through it, so
	 * requests made after onDestroy are silently skipped.
	 */
	private DataAccess dataPPote = null;
	private ProgressDialog progressDialog = null;
	private Context m_context = null;
	private Bundle m_extrasBundle;
	private ListViewAdapter m_adapter;
	/**
	 * Province code sent with each photo request; it falls back to "00" when the argument is
	 * missing or empty.
	 */
	private String m_strCurrentProvincia = "";
	/**
	 * Index into GlobalVars.g_lstOfertasLocales, which selects this fragment's page; it stays -1
	 * until onCreateView reads it from the arguments.
	 */
	private int m_currentPage = -1;
	/**
	 * Number of photo requests still unanswered. It is atomic because it is changed from download
	 * callbacks and read by the progress-bar runnable on the UI thread.
	 */
	private final AtomicInteger m_nroWaitingImages = new AtomicInteger();
	
	public OfertaVisorFragment()
	{}

	public static Fragment newInstance() 
	{
		OfertaVisorFragment fragment = new OfertaVisorFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The fragment must be created with an arguments bundle, because it is read here without a
		// null check and read again in onCreateView.
		m_extrasBundle = getArguments();	        
		m_strCurrentProvincia = m_extrasBundle.getString("current_provincia");
		if (m_strCurrentProvincia == null || m_strCurrentProvincia.isEmpty())
			m_strCurrentProvincia = "00";
		
		if(dataPPote == null)
			dataPPote = new DataAccess();
		
		// Starts the pending-photo count at zero, so the progress bar stays hidden until
		// DisplayData sends a request.
		m_nroWaitingImages.set(0);
	}
	
    @Override
  	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
  	{
		View view = inflater.inflate(R.layout.resultsofertas, container, false);
		m_context = view.getContext();		// Get context where we are
    	// Bundle.getInt returns 0 when "current_page" is absent, so a missing argument shows the
    	// first page.
    	m_currentPage = m_extrasBundle.getInt("current_page");
    	
		DisplayData(m_currentPage);
		
		return view;
  	}	
    
    @Override
    public void onDestroy() 
    {
    	if(dataPPote != null)
    	{
            // The pending photo work is cancelled before CloseData runs, so a late callback does
            // not use a closed data object.
            dataPPote.FinalFotoTabernaAsync();		// Canceling thread before closing it
            dataPPote.CloseData();					// then destroying class
            dataPPote = null;
    	}
    	super.onDestroy();
    }
    
    @Override
    public void onResume() 
    {
    	super.onResume();
    	checkWaitCircle();		// Control the progressBar showing in ActionBar
    }    
    
    /**
    * Every time we obtain a page, we fullfill the data array only with this page data
    * to show it visually
    * 
    */    
    void DisplayData(int currentPage) 
    {
		// Each nested check below stops quietly, leaving the list empty, when the global list, the
		// page, or its offer list is null or empty, or when currentPage is past the end.
		int size = 0;
		
		if(GlobalVars.g_lstOfertasLocales != null)
			size = GlobalVars.g_lstOfertasLocales.size();

		try
        {
			if(size > 0)
			{
				if(GlobalVars.g_lstOfertasLocales.size() > currentPage)
				{
					Element_TIPO_OFERTA_LOCAL elementTipo = GlobalVars.g_lstOfertasLocales.get(currentPage);									
					if(elementTipo != null)
					{
						ArrayList<Element_OFERTA_LOCAL> listOfertas = elementTipo.getListOfertas();
						if(listOfertas != null)
						{
							if(listOfertas.size() > 0)
							{								
								// The adapter wraps the page's own list, so a bitmap stored on an
								// element later is what getView draws.
								m_adapter = new ListViewAdapter(m_context, R.layout.resultslist_pintxos, listOfertas);  	    
								setListAdapter(m_adapter);
									
								for(int iFoto = 0; iFoto < listOfertas.size(); iFoto++)				// Loop that downloads all the offers' photos
								{
			    					Element_OFERTA_LOCAL oferta = listOfertas.get(iFoto);							
			    					if(oferta != null)							
			    					{
			    						// Only offers with a positive image id and no cached
			    						// bitmap are downloaded, so showing the same page again
			    						// does not fetch photos a second time.
			    						if(oferta.getImg() > 0 && oferta.getBitmap() == null)
			    						{
			    							int m_currentPage = this.m_currentPage;
	    									// Every request adds one here, before it is sent;
	    									// onResponseDownloadedBitmap takes one off for each
	    									// answer.
	    									m_nroWaitingImages.incrementAndGet();
		    								DownloadFotoOferta(oferta.getTabernaId(), oferta.getImg());		// Effective download from server										    						
	    									checkWaitCircle();
			    						}
			    					}
			    					m_adapter.notifyDataSetChanged();
								}
							}
						}
					}
				}
			}
        }
        catch (Exception e) 
        {
        }
	}
    
    private void DownloadFotoOferta(int idTaberna, int idImg)
    {		
		if(dataPPote != null)
	    	dataPPote.ObtenerFotoOfertaAsync(this, idTaberna, idImg, m_strCurrentProvincia);	    	
    }

    /**
     * Receives the result of one photo request. The pending count is lowered even when okDownload
     * is false, so a failed download still lets the progress bar disappear.
     */
    public void onResponseDownloadedBitmap(boolean okDownload, int id, Bitmap bmpBitmap)
    {
		int currentType = m_currentPage;
    	
    	if(okDownload)
		{	
	    	// The bitmap is handed to the UI thread, because the adapter and its views must be
	    	// changed there.
	    	RunnableSetPhotoAdapter runnableSetPhoto = new RunnableSetPhotoAdapter(id, bmpBitmap, this);
	    	Activity activity = getActivity();
	    	if(activity != null) 	    	
	    		getActivity().runOnUiThread(runnableSetPhoto);
	    	else
	    		m_adapter.onFotoOfertaDownloaded(id, bmpBitmap);		// Refresh the image if we are in the list
		}
    	m_nroWaitingImages.decrementAndGet();
		checkWaitCircle();
    }
    
/****************************************************************************************************************************************************/    
    
	public void onListItemClick(ListView l, View v, int position, long id)		// Opens the offer viewer for the selected offer
	{
		// The viewer is opened only for an offer that has an image id and an already downloaded
		// bitmap; taps on other rows do nothing.
		super.onListItemClick(l, v, position, id);

	    Element_TIPO_OFERTA_LOCAL elementTipo = GlobalVars.g_lstOfertasLocales.get(m_currentPage);
	    if(elementTipo != null)
	    {
			ArrayList<Element_OFERTA_LOCAL> listOfertas = elementTipo.getListOfertas();
			if(listOfertas != null)
			{
				if(listOfertas.size() > 0)
				{
					Element_OFERTA_LOCAL ofertaLocal = listOfertas.get(position);
					if(ofertaLocal != null)
					{			        
			    		if(ofertaLocal.getImg() > 0 && ofertaLocal.getBitmap() != null)		
			    		{
							Intent intentVisorOferta = new Intent(m_context, OfertaVisorIntent.class);
			                Bundle bundleSelection = new Bundle();
			                // The viewer gets the page index and row position as "CURRENT_TYPE"
			                // and "POSITION", not the offer itself.
			                bundleSelection.putInt("CURRENT_TYPE", m_currentPage);        
			                bundleSelection.putInt("POSITION", position);        
			                intentVisorOferta.putExtras(bundleSelection);            
			                startActivity(intentVisorOferta);        
			    		}
					}
				}
			}
	    }		
	}

    @Override
    public void onItemClick(AdapterView<?> l, View v, int listPosition, long id) 
    {
    }  
    
	public class ListViewAdapter extends ArrayAdapter<Element_OFERTA_LOCAL> 
	{
	    /**
	     * The same list object passed to the ArrayAdapter constructor, so changes made through it
	     * also change what the adapter shows.
	     */
	    private ArrayList<Element_OFERTA_LOCAL> items;
	    
	    public ListViewAdapter(Context context, int textViewResourceId, ArrayList<Element_OFERTA_LOCAL> items) 
	    {
	        super(context, textViewResourceId, items);
	        this.items = items;	        
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	        View viewList = convertView;
	        if (viewList == null) 
	        {
	            LayoutInflater viewInflate = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            // The row layout is picked only when a row is created. For example, a screen
	            // height of 900 takes the high layout whatever the density, while a height of 800
	            // with MEDIUM density takes the medium layout, and every other case takes the
	            // default item layout.
	            if (ReviewCriteria.SizeHeightScreen > 880)
	            	viewList = viewInflate.inflate(R.layout.resultsofertas_item_high, null);
	            else
	            {
	            	if (ReviewCriteria.DensityScreen == Constants.SCREENDENSITY.HIGH) 
	            		viewList = viewInflate.inflate(R.layout.resultsofertas_item, null);
	            	else if (ReviewCriteria.DensityScreen == Constants.SCREENDENSITY.MEDIUM)
	            		viewList = viewInflate.inflate(R.layout.resultsofertas_item_medium, null);
	            	else 													
	            		viewList = viewInflate.inflate(R.layout.resultsofertas_item, null);	
	            }
	        }
	        
	        Element_OFERTA_LOCAL oferta = items.get(position);
	        if (oferta != null) 
	        {
	        	// Rows are recycled, so each branch sets the visibility of every text view and the
	        	// shadow view itself; otherwise a row reused from the other branch would keep the
	        	// wrong views shown or hidden.
	        	if (oferta.getImg() > 0)	// Is not empty
	        	{	        	
	        		Taberna tabernaOferta = ReviewCriteria.GetTabernaFromId(oferta.getTabernaId());
	        		// A missing Taberna is only logged; the row is still filled from the offer's
	        		// own fields.
	        		if(tabernaOferta == null)
	        			Utils.WriteLogCat("OfertaVisorFrag", "Taberna object is null for id:" + String.valueOf(oferta.getTabernaId()));

	        		TextView txtShadow = (TextView) viewList.findViewById(R.id.shadowOferta);
	                if (txtShadow != null) 
	                	txtShadow.setVisibility(View.VISIBLE);

	                TextView txtOferta = (TextView) viewList.findViewById(R.id.txtOferta);
	                if (txtOferta != null) 	     
	                {
	                	txtOferta.setVisibility(View.VISIBLE);
	                	txtOferta.setText(oferta.getNameOferta());
	                	
	                	if(ReviewCriteria.DensityScreen == Constants.SCREENDENSITY.EXTRAHIGH)
	                		txtOferta.setTextSize(20);	                		
		            }
	                
	                TextView txtOldPrice = (TextView) viewList.findViewById(R.id.txtOldPrice);
	                if (txtOldPrice != null) 
	                {	                	
	                	txtOldPrice.setVisibility(View.VISIBLE);
	                    // The strike-through flag is combined with the view's current paint flags,
	                    // so the flags it already has are kept.
	                    txtOldPrice.setPaintFlags(txtOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	        			// Prices are formatted with two decimals, and then a space and a euro sign
	        			// are added.
	        			txtOldPrice.setText(Utils.FormatNumberWithDecimals(oferta.getPrecioAntesOferta(),2) + " \u20ac");

	                	if(ReviewCriteria.DensityScreen == Constants.SCREENDENSITY.EXTRAHIGH)
	                		txtOldPrice.setTextSize(18);	                		
		            }

	                TextView txtNewPrice = (TextView) viewList.findViewById(R.id.txtNewPrice);
	                if (txtNewPrice != null) 
	                {	                	
	                	txtNewPrice.setVisibility(View.VISIBLE);
	        			txtNewPrice.setText(Utils.FormatNumberWithDecimals(oferta.getPrecioOferta(),2) + " \u20ac");

	                	if(ReviewCriteria.DensityScreen == Constants.SCREENDENSITY.EXTRAHIGH)
	                		txtNewPrice.setTextSize(18);	                		
		            }
	                
		            ImageView image = (ImageView)viewList.findViewById(R.id.imagenOferta);	            
		            if (image != null) 
		            {		            
		                if(oferta.getBitmap() != null)
		                {		                
		                	// The photo is drawn with corners rounded at radius 15; if rounding
		                	// returns null, the plain bitmap is used.
		                	Bitmap bmpToImage = Utils.getRoundedCornerBitmap(oferta.getBitmap(), 15);
						    if (bmpToImage != null) 
				             	image.setImageBitmap(bmpToImage);
						    else
						    	image.setImageBitmap(oferta.getBitmap());
		                }
		                else
		                {
		                	// Until the download arrives, the fondo_oferta drawable is shown as a
		                	// placeholder, rounded in the same way as a real photo.
		                	Bitmap bmpDefault = BitmapFactory.decodeResource(getResources(), R.drawable.fondo_oferta);
		                	if (bmpDefault != null)
		                	{
								Bitmap bmpToImage = Utils.getRoundedCornerBitmap(bmpDefault, 15);
							    if (bmpToImage != null) 
					             	image.setImageBitmap(bmpToImage);
							    else
							    	image.setImageBitmap(bmpDefault);
		                	}
		                }
		            }
	        	}
	        	else
	        	{
		            // An offer without an image id shows only the placeholder, and its name,
		            // prices and shadow are hidden.
		            ImageView image = (ImageView)viewList.findViewById(R.id.imagenOferta);	            
		            if (image != null) 	            
		            	image.setImageResource(R.drawable.fondo_oferta);

	                TextView txtOferta = (TextView) viewList.findViewById(R.id.txtOferta);
	                if (txtOferta != null) 	                
	                	txtOferta.setVisibility(View.GONE);
	                
	                TextView txtOldPrice = (TextView) viewList.findViewById(R.id.txtOldPrice);
	                if (txtOldPrice != null) 	                	                	
	                	txtOldPrice.setVisibility(View.GONE);
	                
	                TextView txtNewPrice = (TextView) viewList.findViewById(R.id.txtNewPrice);
	                if (txtNewPrice != null) 	                	                	
	                	txtNewPrice.setVisibility(View.GONE);	                 

	        		TextView txtShadow = (TextView) viewList.findViewById(R.id.shadowOferta);
	                if (txtShadow != null) 
	                	txtShadow.setVisibility(View.GONE);
	        	}
	        }
	        return viewList;
	    }	    
	    
	    /**
	     * Searches the page's offers in order and stores the bitmap on the first one whose
	     * combined id matches; if none matches, nothing changes.
	     */
	    public void onFotoOfertaDownloaded(int id, Bitmap bmpTaberna)
	    {	 	    	
	    	int sizeList = items.size();
	    	for(int i=0; i<sizeList;i++)
	    	{
	    		Element_OFERTA_LOCAL currentOferta = items.get(i);
	    		// The download id combines the image id and the taberna id
	    		if(currentOferta.getImg() * 10000 + currentOferta.getTabernaId() == id)
	    		{
		    		int currentPage = m_currentPage;
					currentOferta.setBitmap(bmpTaberna);
	    			notifyDataSetChanged();
	    			break;
	    		}
	    	}
	    }
	    
	    public Element_OFERTA_LOCAL GetItemFromPosition(int _position)
	    {
	    	// The position is not checked, so an index outside the list makes ArrayList throw.
	    	return items.get(_position);
	    }
	}	// of the List adapter

    /**
     * Holds the id and bitmap of one answer so they can be passed to SetPhotoToListAdapter on the
     * UI thread.
     */
    private class RunnableSetPhotoAdapter implements Runnable 
    {
    	private final int id;
    	private final Bitmap bmpBitmap;
    	private final OfertaVisorFragment ofertaFragment;
    	
    	RunnableSetPhotoAdapter(int _id, Bitmap _bmpBitmap, OfertaVisorFragment _ofertaFragment)
        {
        	id = _id;
        	bmpBitmap = _bmpBitmap;
        	ofertaFragment = _ofertaFragment;
        }
 	   
   		public void run()
   		{
   			ofertaFragment.SetPhotoToListAdapter(id, bmpBitmap);
   		}
   	}
    
    public void SetPhotoToListAdapter(int id, Bitmap bmpBitmap)
    {    
		// A null bitmap or an id of zero or less is ignored, so nothing is stored and the
		// placeholder stays.
		if(bmpBitmap != null && id > 0)			// If is an image we set it in the adapter
		{
			m_adapter.onFotoOfertaDownloaded(id, bmpBitmap);		// Refresh the image if we are in the list
			m_adapter.notifyDataSetChanged();
		}
    }
    
    /**
     * Shows or hides the progress bar from any thread by posting to the UI thread. It does nothing
     * while the fragment is not attached to an activity, and onResume calls it again to show the
     * current state.
     */
    public void checkWaitCircle() 
    {
    	RunnableWaitCircleActionBar runnableCircle = new RunnableWaitCircleActionBar();
    	Activity activity = getActivity();
    	if(activity != null) 	    	
    		getActivity().runOnUiThread(runnableCircle);
    }
    
    private class RunnableWaitCircleActionBar implements Runnable 
    {
 	   RunnableWaitCircleActionBar()
 	   {
 	   }

    	public void run() 
    	{
    		ActionBar actionBarActivity = OfertasActivity.getActionBarHdl();
    		if(actionBarActivity != null)
    		{
    			// The progress bar stays visible while at least one photo request is unanswered
    			// and is hidden once the count is back to zero.
    			if(m_nroWaitingImages.get() > 0)
    			{    				
    				actionBarActivity.setProgressBarVisibility(View.VISIBLE);
    			}
    			else
    				actionBarActivity.setProgressBarVisibility(View.GONE);
    		}
    	}
    }
}
