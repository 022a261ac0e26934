/*
 * Shows the user's saved favourite taverns as a list. On creation it reads every record from the
 * favourites database and closes at once when there are none; otherwise it binds the records to an
 * adapter. Each row's photo is first looked up in a local image database and, if it is not there,
 * requested asynchronously. Downloaded bitmaps return through onResponseDownloadedBitmap, are
 * posted to the UI thread and attached to the element with the matching tavern id. Static helpers
 * add and remove favourites, each opening its own FavoritosDB and closing it before returning, and
 * tapping a row opens that tavern's detail screen.
 */
package org.renrero.gastepote;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ResultsListFavoritos extends ListActivity implements DownloaderImagesListener {
	
	/**
	 * Shared by all instances; created lazily in onCreate the first time a non-empty list is
	 * shown, then reused.
	 */
	public static DataAccess dataPPote = null;
	/**
	 * Static so SetPhotoToListAdapter can reach it from a posted runnable; DisplayData replaces
	 * it, so it always refers to the adapter built most recently.
	 */
	private static IconListViewAdapter m_adapter;
	private Context m_context = null;	
	private String m_strCurrentProvincia = null;
	private int m_nCurrentMunicipio = -1;	
	private Bundle m_extrasBundle = null;
	private ActionBar m_actionBar = null;
	/**
	 * The same list object backs the adapter, so bitmaps set on its elements appear in the rows
	 * and onListItemClick can index it by row position.
	 */
	private ArrayList<Element_FAVORITO> m_listFavoritos = null;
    
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.resultsqueryfavoritos);
		m_context = this;
		
        String titleActionBar = "";        
        m_extrasBundle = getIntent().getExtras();
        if (m_extrasBundle != null) {
        	titleActionBar = m_extrasBundle.getString("TITLE_ACTIONBAR");
        	m_strCurrentProvincia = m_extrasBundle.getString("PROVINCIA");
        	// Bundle.getInt returns 0 when the key is absent, so the -1 default survives only when
        	// there are no extras at all.
        	m_nCurrentMunicipio = m_extrasBundle.getInt("MUNICIPIO");
        }
        
    	m_actionBar = (ActionBar)findViewById(R.id.actionbar);
    	// The home button returns to ReviewCriteria through createIntent, which clears the
    	// activities stacked above it.
    	m_actionBar.setHomeAction(new ActionBar.IntentAction(this, createIntent(this), R.drawable.home));
    	
    	// With no extras the title stays an empty string and is still applied; getString returns
    	// null only when extras exist without the key.
    	if (titleActionBar != null) {
    		m_actionBar.setTitle(titleActionBar);
    	}

		FavoritosDB databaseFavoritos = new FavoritosDB(m_context, Constants.DATABASES.DB_FAVORITOS, null, 1);
		if (databaseFavoritos != null) {
			m_listFavoritos = databaseFavoritos.readRegisters();
			databaseFavoritos.Close();
		}
               		       
		// Review List
		if ( (m_listFavoritos == null) || ( m_listFavoritos.size() == 0 ) ) {		
			// Returning right after finish keeps DisplayData from running on a null or empty list.
			finish();
			return;
		}
		
		if (dataPPote == null) {
			dataPPote = new DataAccess();
		}
		
		DisplayData();

	}
	 
	private void DisplayData() {
		m_adapter = new IconListViewAdapter(this, R.layout.resultslist_favoritos, m_listFavoritos);
		setListAdapter(m_adapter);
		
        // Checking images from taberna
        int sizeList = m_listFavoritos.size();
        if (sizeList > 0) {
        	for (int i = 0; i < sizeList; i++) {
        		try {
                    // Cached image first: a hit is applied immediately, and a miss starts a
                    // download whose result arrives at onResponseDownloadedBitmap because this
                    // activity is passed as the listener.
                    Bitmap imgVista = 
                    	Utils.ExistVistaInDB(ReviewCriteria.m_dbImgs, m_listFavoritos.get(i).getIdTaberna());
                    if (imgVista != null) {
                    	m_adapter.onFotoTabernaDownloaded(m_listFavoritos.get(i).getIdTaberna(), imgVista);
                    } else if (dataPPote != null){
                    	dataPPote.ObtenerFotoTabernaAnyProvinciaAsync(this, 
                    			m_listFavoritos.get(i).getIdTaberna(), m_listFavoritos.get(i).getIdProvincia());
					}
        		} catch (Exception e) {
        			// Swallowing the exception lets the loop go on to the remaining favourites
        			// when one lookup fails.
        			e.getMessage();
        		}            					                		
        	}
        	
    		// One refresh after the loop; each cached hit has also already refreshed through
    		// onFotoTabernaDownloaded.
    		m_adapter.notifyDataSetChanged();        	
        }


	}
	
	/*
     * ACTION BAR MENU ITEM
     */
    public static Intent createIntent(Context context) {
      Intent i = new Intent(context, ReviewCriteria.class);
      // CLEAR_TOP brings an existing ReviewCriteria to the front and finishes the activities above
      // it instead of stacking a new copy.
      i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      return i;
    }

	/**
	 * The dialog cannot be cancelled with Back; only the OK button dismisses it.
	 */
	public void showDlgError(String strTitle, String strErrorDescr) {
		AlertDialog.Builder dlgError = new AlertDialog.Builder(this);
		dlgError.setTitle(strTitle);
		dlgError.setMessage(strErrorDescr)
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		AlertDialog alertReview = dlgError.create();
		alertReview.show();
	}  	
	
	/**
	 * Returns true only when the element is non-null, its tavern id is not stored yet and
	 * insertRegister succeeds; a duplicate returns false without writing.
	 */
	public static Boolean AddToMyFavorits(Context context, Element_FAVORITO elemFavorito) {
		Boolean bValRet = false;
		
		if (elemFavorito != null) {
			FavoritosDB databaseFavoritos = new FavoritosDB(context, Constants.DATABASES.DB_FAVORITOS, null, 1);
			if (databaseFavoritos != null) {
				if ( !databaseFavoritos.existsRegister(elemFavorito.getIdTaberna()) ) {					
					bValRet = databaseFavoritos.insertRegister(elemFavorito);					
				}
				 
				databaseFavoritos.Close();
			}
		}
		
		return bValRet;
	}
	
	/**
	 * A null element returns false without opening the database.
	 */
	public static Boolean SubToMyFavorits(Context context, Element_FAVORITO elemFavorito) {
		Boolean bValRet = false;
		
		if (elemFavorito != null) {
			bValRet = SubToMyFavorits(context, elemFavorito.getIdTaberna());
		}
		
		return bValRet;
	}

	/**
	 * The result is whatever deleteRegister reports for that tavern id.
	 */
	public static Boolean SubToMyFavorits(Context context, int idTaberna) {
		Boolean bValRet = false;
		
		FavoritosDB databaseFavoritos = new FavoritosDB(context, Constants.DATABASES.DB_FAVORITOS, null, 1);
		if (databaseFavoritos != null) {
			bValRet = databaseFavoritos.deleteRegister(idTaberna);
			databaseFavoritos.Close();
		}
		
		return bValRet;
	}
	
    // Downloader (Taverns)
	public void onResponseDownloadedBitmap(boolean okDownload, int id, final Bitmap bmpBitmap) {
    	// Failed downloads are ignored, so the row keeps its default image; successes are posted
    	// to the UI thread because the adapter and its refresh belong on that thread.
    	if (okDownload) {
    		RunnableSetPhotoAdapter runnableSetPhoto = new RunnableSetPhotoAdapter(id, bmpBitmap, this);
    		runOnUiThread(runnableSetPhoto);
    	}
	}
	
	public static void SetPhotoToListAdapter(int id, Bitmap bmpBitmap) {
		// Null bitmaps and non-positive ids are dropped before the adapter is touched.
		if ((bmpBitmap != null) && (id > 0)) {
    		m_adapter.onFotoTabernaDownloaded(id, bmpBitmap);
		}		
	}
	
	/*
	 * INNER CLASS
	 */
      
  	public class IconListViewAdapter extends ArrayAdapter<Element_FAVORITO> {
  		
                              
          private ArrayList<Element_FAVORITO> items;
                        
          public IconListViewAdapter(Context context, int textViewResourceId,
                  ArrayList<Element_FAVORITO> items) {
              super(context, textViewResourceId, items);
              this.items = items;
          } 
          
          @Override
          public View getView(int position, View convertView, ViewGroup parent) {
              View v = convertView;
              // A recycled row view is reused as is; a new one is inflated only when none is
              // given. High density or a screen taller than 880 selects the high layout, medium
              // density the medium layout, and anything else the default layout.
              if (v == null) {
              	 LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                   
                 if ( (ReviewCriteria.DensityScreen == Constants.SCREENDENSITY.HIGH) ||
                    	(ReviewCriteria.SizeHeightScreen > 880) ) {
                      v = vi.inflate(R.layout.resultslist_favoritos_high, null);
                 } else if (ReviewCriteria.DensityScreen == Constants.SCREENDENSITY.MEDIUM) {
                    	v = vi.inflate(R.layout.resultslist_favoritos_medium, null);
                 } else {
			        	v = vi.inflate(R.layout.resultslist_favoritos, null);			        	
			     }
              }
              
        	  Element_FAVORITO favorito = items.get(position);
        	  if (favorito != null) {
        		  TextView textFavoritoName = (TextView) v.findViewById(R.id.favorito_name);
                  TextView textFavoritoAddress = (TextView) v.findViewById(R.id.favorito_address);
                  TextView textFavoritoDate = (TextView) v.findViewById(R.id.favorito_date);
                  ImageView image = (ImageView) v.findViewById(R.id.icon);
                   
                  // The placeholder must be set explicitly because a recycled view may still show
                  // the previous row's photo.
                  if ( (favorito.getBitmap() != null) ) {                    	  
	                  image.setImageBitmap(favorito.getBitmap());
                  } else {
                	  image.setImageResource(R.drawable.vistadefault);
                  }
                  
                  if (textFavoritoName != null) {
                	  textFavoritoName.setText(favorito.getNameTaberna());
                  }
                  
                  if (textFavoritoAddress != null) {
                	  textFavoritoAddress.setText(
                			  favorito.getAddressTaberna() + "        " + getNombreMunicipio(favorito.getIdMunicipio()));
                  }
                  
                  if (textFavoritoDate != null) {
                	  // The stored date is read as yyyyMMdd digits and shown reordered as
                	  // dd-MM-yyyy.
                	  String dateToPrint = String.valueOf(favorito.getAddDate()).trim();                	  
                	  textFavoritoDate.setText("Añadido: " + dateToPrint.substring(6) + "-" + 
                			  dateToPrint.substring(4, 6) + "-" + dateToPrint.substring(0, 4));
                  }

                // Rows alternate between two green tones by position, each with 0x70 alpha so they
                // are partly transparent.
                if ((position % 2) == 0 ) {
                  	v.setBackgroundColor(0x702DC184);
                } else {
                  	v.setBackgroundColor(0x704B826B); 
                }
                  	                     
        	  }
                  
                
              return v;
          }
          
          /**
           * Linear search by tavern id; only the first match gets the bitmap, and the list is
           * refreshed whether or not a match was found.
           */
          public void onFotoTabernaDownloaded(int id, Bitmap bmpTaberna) {
          	Element_FAVORITO favorito = null;
          	
              //Get The current ListView Item
          	int sizeList = items.size();
          	for (int i = 0; i < sizeList; i++) {
          		favorito = items.get(i);
          		if (favorito.getIdTaberna() == id) {
                 	favorito.setBitmap(bmpTaberna);
                 	break;
          		}
          	}
          	
              this.notifyDataSetChanged();
          }
          
		public Element_FAVORITO GetItemFromPosition(int _position) {
			return items.get(_position);
		}

  	}  
  	
	/**
	 * Row position indexes m_listFavoritos directly, which works because the adapter shows that
	 * same list in the same order.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {

		Intent intent = new Intent(this, PubliGeneral.class);	
        Bundle extras = new Bundle();
        extras.putInt("ACCESS_DIRECT_TO_ID", m_listFavoritos.get(position).getIdTaberna());
        extras.putBoolean("FROM_PUSH_MESSAGE", true);
        intent.putExtras(extras);
        startActivity(intent);
		
	}
	
    /*
     * AUXILIARY FUNCTIONS
     */
		
  	public String getNombreMunicipio(int codeMunicipio){
		// Linear scan of the global municipality list; returns the upper-cased description of the
		// first code match, or an empty string when the list is null or empty or no entry matches.
		String strMunicipio = "";
		int size = 0;
		
		if (GlobalVars.g_lstMunicipios != null) {
			size = GlobalVars.g_lstMunicipios.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					if (GlobalVars.g_lstMunicipios.get(i).getCodeMunicipio() == codeMunicipio) {
						strMunicipio = GlobalVars.g_lstMunicipios.get(i).getDescMunicipio().toUpperCase();
						break;
					}
				}
			}
		}

		return strMunicipio;
	}
  	
    /**
     * Carries one download result to the UI thread; run forwards it to the static
     * SetPhotoToListAdapter, so the update reaches the current static adapter.
     */
    private static class RunnableSetPhotoAdapter implements Runnable {
        private final int id;
        private final Bitmap bmpBitmap;
        ResultsListFavoritos resultList;
       
        RunnableSetPhotoAdapter(int id, Bitmap bmpBitmap, ResultsListFavoritos resultList) {
            this.id = id;
            this.bmpBitmap = bmpBitmap;
            this.resultList = resultList;
        }

        public void run() {
        	ResultsListFavoritos.SetPhotoToListAdapter(id, bmpBitmap);
        }
    }

}
