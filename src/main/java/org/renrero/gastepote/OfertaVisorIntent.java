/*
 * Shows the details of one local offer chosen from the global offer lists. onCreate reads a type
 * index and a position from the launching intent's extras and looks the offer up in
 * GlobalVars.g_lstOfertasLocales. It then fills the title, image, texts, prices, discount, address
 * and web link from the offer and its venue. The venue's coordinates build a static Google Maps
 * URL, whose image an AsyncTask downloads and posts back, with rounded corners, into the map view
 * held in m_imageViewMapa. After the first layout pass, redrawControls sizes the controls as
 * fractions of the layout's height and width, and the reservation button asks for confirmation
 * before phoning the offer's booking number.
 */
package org.renrero.gastepote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class OfertaVisorIntent extends Activity {
	// Global Variables
	private Element_OFERTA_LOCAL  m_oferta=null;
	/**
	 * Index into GlobalVars.g_lstOfertasLocales, read from the CURRENT_TYPE extra; -1 when the
	 * extra is absent, which prevents any lookup.
	 */
	private int    	              m_currentType=-1;
	/**
	 * Index of the offer inside that type's list, read from the POSITION extra; -1 likewise blocks
	 * the lookup.
	 */
	private int                   m_position=-1;
	private ActionBar             m_actionBar=null;
	/**
	 * Target of the map download: DisplayMapImage sets it before the task starts, and
	 * onProgressUpdate later writes the image into it on the UI thread.
	 */
	private ImageView             m_imageViewMapa = null;
	/**
	 * The activity itself, kept so the anonymous listeners can build dialogs; inside those
	 * listeners, this refers to the listener, not the activity.
	 */
	private Context               m_contextActivity=null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);        
        try {
             setContentView(R.layout.oferta_intent_visor);
        } catch (Exception e) {
                e.getMessage();
       }
        // Obtain ActioBar
        m_actionBar  = (ActionBar) findViewById(R.id.actionbar);
        // The home action opens ReviewCriteria through createIntent, so returning home reuses an
        // existing instance instead of stacking a new one.
        m_actionBar.setHomeAction(new ActionBar.IntentAction(this, createIntent(this), R.drawable.home) );
        
        // get my Bundle object
        Bundle extrasBundle = getIntent().getExtras();
		if (extrasBundle != null) {
			m_currentType =extrasBundle.getInt("CURRENT_TYPE", -1);
			m_position = extrasBundle.getInt("POSITION", -1);
			// Both extras must be present and non-negative; otherwise m_oferta stays null and the
			// detail views keep their layout defaults.
			if ( (m_currentType >= 0) && (m_position >= 0) ) {
				// Try to get element  from List
				this.m_oferta = getOfertaFromList(m_currentType, m_position);
			}
		 }
		
		// Show Offert Details if exist
		if ( m_oferta != null ) {
			this.DisplayData(m_oferta);
		}
		
	     // Set Listener to Reservation button
		 Button btnReserva  = (Button) findViewById(R.id.btnReserva);
		 if ( btnReserva != null) {
			 btnReserva.setOnClickListener(onClickReserva);
		 }

		 // Keep Context Activity
		 m_contextActivity = this;
		 
		 // Resize controls once the layout size is known
		 final RelativeLayout relative_layout = (RelativeLayout)findViewById(R.id.layoutOferta); 
		 ViewTreeObserver observer= relative_layout.getViewTreeObserver(); 
		 // View sizes are still zero during onCreate, so resizing waits for the first global
		 // layout, when the layout has its real height and width.
		 observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { @Override 
			 public void onGlobalLayout() {
				              int heightLayout = relative_layout.getHeight(); 
				              int widthLayout = relative_layout.getWidth(); 
				              redrawControls(heightLayout, widthLayout); 
				              // Removing the listener makes the resize run once; left in place,
				              // each layout change caused by redrawControls would call it again.
				              ViewTreeObserver obs = relative_layout.getViewTreeObserver(); obs.removeGlobalOnLayoutListener(this);}
		  }); 
	     
	}
	/**
	 * Returns the offer at the given position in the given type's list. It returns null when the
	 * type index is beyond the global list, the type entry is null, or its offer list is null or
	 * empty. The position must be a valid index, since only emptiness is checked.
	 */
	private Element_OFERTA_LOCAL getOfertaFromList(int _currentType, int _position) {
		Element_OFERTA_LOCAL elemOferta=null;
		if ( GlobalVars.g_lstOfertasLocales.size() > _currentType) {
			Element_TIPO_OFERTA_LOCAL elementTipo = GlobalVars.g_lstOfertasLocales.get(_currentType);
			if ( elementTipo != null ) {
				ArrayList<Element_OFERTA_LOCAL> listOfertas = elementTipo.getListOfertas(); 
				if ( (listOfertas != null) && (listOfertas.size() > 0) ) {
					elemOferta = listOfertas.get(_position);
				}
			}
		}
		return elemOferta;
	}
	/**
	 * Fills each detail view from the offer, looking it up by id and skipping it when absent.
	 * Title, map, address and web link are filled only when the venue id resolves through
	 * ReviewCriteria.GetTabernaFromId.
	 */
	private void DisplayData(Element_OFERTA_LOCAL oferta) {
	
		if ( oferta != null ) {
			// Get Information about Local
			Taberna taberna = ReviewCriteria.GetTabernaFromId(oferta.getTabernaId());
			if (  taberna != null) {
			   if ( m_actionBar != null) {
			      m_actionBar.setTitle(taberna.getName());
			   }
			   this.DisplayMapImage(taberna);
			}
			
			// Show Image of Offert
			ImageView image = (ImageView) findViewById(R.id.imagenOferta);
			if ( (image != null) &&  (oferta.getBitmap() != null) ) {
				image.setImageBitmap(oferta.getBitmap());
			}
			// Show Name of the Offert
			TextView txtNameOferta = (TextView) findViewById(R.id.txtNombreOferta);
			if (  txtNameOferta != null) {
				txtNameOferta.setText(oferta.getNameOferta());
			}
			// Show Description of Offert
			TextView txtDescrOferta = (TextView) findViewById(R.id.txtDescrOferta_0);
			if (  txtDescrOferta != null) {
				// The five description slots, indexes 0 to 4, follow the same rule: a non-empty
				// text is shown with a dash prefix, and a null or empty one hides the view with
				// GONE so it takes no space.
				String strToText = oferta.getDescriptionOferta(0);
				if ( ( strToText != null) && (strToText.length() > 0) ) {
					txtDescrOferta.setVisibility(View.VISIBLE);
					txtDescrOferta.setText("- " + strToText);
				}
				else {
					txtDescrOferta.setVisibility(View.GONE);
				}
			}
			txtDescrOferta = (TextView) findViewById(R.id.txtDescrOferta_1);
			if (  txtDescrOferta != null) {
				String strToText = oferta.getDescriptionOferta(1);
				if ( ( strToText != null) && (strToText.length() > 0) ) {
					txtDescrOferta.setVisibility(View.VISIBLE);
					txtDescrOferta.setText("- " + strToText);
				}
				else {
					txtDescrOferta.setVisibility(View.GONE);
				}
			}
			txtDescrOferta = (TextView) findViewById(R.id.txtDescrOferta_2);
			if (  txtDescrOferta != null) {
				String strToText = oferta.getDescriptionOferta(2);
				if ( ( strToText != null) && (strToText.length() > 0) ) {
					txtDescrOferta.setVisibility(View.VISIBLE);
					txtDescrOferta.setText("- " + strToText);
				}
				else {
					txtDescrOferta.setVisibility(View.GONE);
				}
			}
			txtDescrOferta = (TextView) findViewById(R.id.txtDescrOferta_3);
			if (  txtDescrOferta != null) {
				String strToText = oferta.getDescriptionOferta(3);
				if ( ( strToText != null) && (strToText.length() > 0) ) {
					txtDescrOferta.setVisibility(View.VISIBLE);
					txtDescrOferta.setText("- " + strToText);
				}
				else {
					txtDescrOferta.setVisibility(View.GONE);
				}
			}
			txtDescrOferta = (TextView) findViewById(R.id.txtDescrOferta_4);
			if (  txtDescrOferta != null) {
				String strToText = oferta.getDescriptionOferta(4);
				if ( ( strToText != null) && (strToText.length() > 0) ) {
					txtDescrOferta.setVisibility(View.VISIBLE);
					txtDescrOferta.setText("- " + strToText);
				}
				else {
					txtDescrOferta.setVisibility(View.GONE);
				}
			}

			// Show new price
			try {
				// Both prices are formatted with two decimals and a euro sign; a failure while
				// formatting the new price is caught, so the remaining views still get filled.
				TextView txtPrecioOferta = (TextView) findViewById(R.id.txtPrecioDeLaOferta);
				if (  txtPrecioOferta != null) {
					txtPrecioOferta.setText(Utils.FormatNumberWithDecimals(oferta.getPrecioOferta(),2) + "€");
				}
			} catch (Exception e) {
				String    strStr;
				strStr = e.getMessage();
				strStr.trim();
			}

			
			TextView txtOldPriceOferta = (TextView) findViewById(R.id.txtOldPriceOferta);
			if (  txtOldPriceOferta != null) {
				txtOldPriceOferta.setText(Utils.FormatNumberWithDecimals(oferta.getPrecioAntesOferta(),2) + "€");
			}

			//Percent descuento
			TextView txtDescuentoOferta = (TextView) findViewById(R.id.txtDescuentoOferta);
			if (  txtDescuentoOferta != null) {
				// Discount in whole percent, using truncating integer arithmetic: new 6 and old 10
				// give 100 - 600/10 = 40, shown as 40%; new 7 and old 9 give 100 - 700/9 = 100 -
				// 77 = 23.
				int descuento = 100 - ( (Integer.valueOf(oferta.getPrecioOferta()).intValue() * 100) / Integer.valueOf(oferta.getPrecioAntesOferta()).intValue() );
				txtDescuentoOferta.setText(String.valueOf(descuento) + "%");
			}
			
			// Show address
			TextView txtDirection = (TextView) findViewById(R.id.txtDirection);
			if (  txtDirection != null && taberna != null) {
				txtDirection.setVisibility(View.VISIBLE);
				txtDirection.setText(taberna.getDirection());
			}
			// Show Web Address
			TextView txtWebUrl = (TextView) findViewById(R.id.txtWeb);
			if (  txtWebUrl != null && taberna != null) {
			       // A null or blank web address hides the row; otherwise the trimmed address
			       // becomes the target of an HTML link with a fixed label.
			       if ( (taberna.getWebAddress() != null) && (taberna.getWebAddress().trim().length()>0) ) {
			    	   txtWebUrl.setVisibility(View.VISIBLE);
				       String strUrl = "<a href=" +  taberna.getWebAddress().trim() + "> Web del Local ";
				       txtWebUrl.setText(Html.fromHtml(strUrl));
				       // LinkMovementMethod makes the link span in the text react to taps and open
				       // the address.
				       txtWebUrl.setMovementMethod(LinkMovementMethod.getInstance()); 
			       }
			       else {
			    	   txtWebUrl.setVisibility(View.GONE);
			       }
			}
	    }
	}
	
	 // Show Google Map (static)
	 void DisplayMapImage (Taberna taberna) {
	
		 // The map view is stored in m_imageViewMapa before the download starts, because the
		 // task's progress callback writes the image into that field.
		 ImageView imageView=null;
		 if (taberna != null) {
			 imageView =  (ImageView) findViewById(R.id.mapaOferta);
		 }
		 if (imageView != null) {
			 this.m_imageViewMapa = imageView;
			 // Static map request at zoom 17, 340x260 pixels, with one red marker at the venue.
			 // The trimmed latitude and longitude are joined by a comma, so latitude 40.1 and
			 // longitude -3.7 end the URL with markers=size:mid|color:red|40.1,-3.7&sensor=false.
			 String strUrl = "http://maps.googleapis.com/maps/api/staticmap?zoom=17&size=340x260&markers=size:mid|color:red|";
			 strUrl = strUrl + taberna.getLatitude().trim() + "," + taberna.getLongitud().trim() + "&sensor=false";
			 new DownloadImageGoogleMap().execute(strUrl);
		 }
	 }	

	 /**
	  * Builds the home intent for the action bar; FLAG_ACTIVITY_CLEAR_TOP returns to an existing
	  * ReviewCriteria in the task by finishing the activities above it.
	  */
	 public static Intent createIntent(Context context) {
	        Intent i = new Intent(context, ReviewCriteria.class);
	        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        return i;
	    }   
	 
	     /**
	      * A click opens the confirmation about call costs only when isMobileAvailable reports a
	      * network operator; otherwise the click does nothing.
	      */
	     private View.OnClickListener onClickReserva = new View.OnClickListener() {
	         public void onClick(View v) {
	         	// Check if exists Mobile Data
	         	if ( isMobileAvailable(m_contextActivity )  ) {
	         		new AlertDialog.Builder(m_contextActivity).setMessage("Esta llamada, tendrá el coste que usted y su operador de telefonía móvil hayan pactado. ¿Deseas continuar?").setPositiveButton("Si", dialogClickListener)
	         	    .setNegativeButton("No", dialogClickListener).show();
	         	}
	       }
	     };
	     
	     /**
	      * Handles the confirmation dialog: Yes places a call to the trimmed booking number with
	      * ACTION_CALL, which dials directly and needs the CALL_PHONE permission; No only closes
	      * the dialog.
	      */
	     DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	     	    @Override
	     	    public void onClick(DialogInterface dialog, int which) {
	     	        switch (which){
	     	        case DialogInterface.BUTTON_POSITIVE:
	     	        	if ( m_oferta != null ) {
	     	        		String url = "tel:" + m_oferta.getTelefonoReserva().trim();
	     	        		Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse(url));
	     	        		startActivity(intentCall);
	     	        	}
	     	            break;

	     	        case DialogInterface.BUTTON_NEGATIVE:
	     	        	// Cancel, not do nothing
	     	        	break;
	     	        }
	     	    }
	     };

	 // Check if Mobile is available
	 public static Boolean isMobileAvailable(Context appcontext)
	 {
	  TelephonyManager tel = (TelephonyManager) appcontext.getSystemService(Context.TELEPHONY_SERVICE);
	  // Returns true when the operator string is null or non-empty, so only an empty operator
	  // string counts as unavailable.
	  return tel.getNetworkOperator() == null || !(tel.getNetworkOperator().equals(""));
	  
	 }

	 
	 /**
	  * Listens to call state changes; only the ringing state is handled, by formatting the
	  * incoming number into a local string.
	  */
	 private class EndCallListener extends PhoneStateListener {
		    @Override
		    public void onCallStateChanged(int state, String incomingNumber){
		      String    strStr;
		      if(TelephonyManager.CALL_STATE_RINGING == state){
		        strStr = "RINGING, number: " + incomingNumber;
		      }
		    }
		 }
	 /**
	  * Sizes controls from the measured layout: k is one eighteenth of the full layout height, and
	  * most heights are multiples of k.
	  */
	 private void redrawControls(int _heightLayout, int _widthLayout) {
		 
		  RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.layoutOferta); 
   
		  int heightLayout = _heightLayout; 
		  // Example: a layout 900 high and 700 wide gives k = 50. The offer image becomes 350
		  // high, the price 100, and the name, discount, old price and their labels 50 each. The
		  // map becomes 300 high by 500 wide (700/7 = 100, times 5).
		  int k = _heightLayout/18; 
		  
		  // Obtain ActioBar Heigth
		  ActionBar actBar = (ActionBar) findViewById(R.id.actionbar); 
		  if (actBar != null) {
			  int heightActionBar  = actBar.getLayoutParams().height;
			  // The action bar height only reduces heightLayout, which k does not use, so the
			  // final sizes come from the full height.
			  heightLayout -= heightActionBar;
		  }
		  
		  // Image of Offert
		  ViewGroup.LayoutParams paramsView; 
		  ImageView imageOferta = (ImageView) findViewById(R.id.imagenOferta); 
		  if (imageOferta != null) { 
			  paramsView = imageOferta.getLayoutParams();
			  int j = heightLayout / 10;
			  paramsView.height =  (j * 4);
			  // The image height ends as seven units of k, replacing the value assigned on the
			  // line before.
			  paramsView.height = (k * 7);
			  imageOferta.setLayoutParams(paramsView);   
		  } 
		  // Name of Offert  
		  TextView txtView = (TextView) findViewById(R.id.txtNombreOferta); 
		  if (txtView != null)  { 
				paramsView = txtView.getLayoutParams(); 
		     	paramsView.height = k;
		      	txtView.setLayoutParams(paramsView);
		  }		  
		  // Price of Offert  
		  txtView = (TextView) findViewById(R.id.txtPrecioDeLaOferta); 
		  if (txtView != null)  { 
				paramsView = txtView.getLayoutParams(); 
		     	paramsView.height = (k * 2);
		      	txtView.setLayoutParams(paramsView);
		  }		  
		  // Percent Descuento
		  txtView = (TextView) findViewById(R.id.txtDescuentoOferta); 
		  if (txtView != null)  { 
				paramsView = txtView.getLayoutParams(); 
		     	paramsView.height = k;
		      	txtView.setLayoutParams(paramsView);
		  }		  
		  // Old Price Offert
		  txtView = (TextView) findViewById(R.id.txtOldPriceOferta);
		  if (txtView != null)  { 
				paramsView = txtView.getLayoutParams(); 
		     	paramsView.height = k;
		      	txtView.setLayoutParams(paramsView);
		  }
		// Descuento label  
		  txtView = (TextView) findViewById(R.id.txtDescuento); 
		  if (txtView != null)  { 
				paramsView = txtView.getLayoutParams(); 
		     	paramsView.height = k;
		      	txtView.setLayoutParams(paramsView);
		  }		  
		// Old Price label  
		  txtView = (TextView) findViewById(R.id.txtOldPrice); 
		  if (txtView != null)  { 
				paramsView = txtView.getLayoutParams(); 
		     	paramsView.height = k;
		      	txtView.setLayoutParams(paramsView);
		  }		  
		//  Description Offert
		  if ( ReviewCriteria.DensityScreen == Constants.SCREENDENSITY.EXTRAHIGH  ) {
			  txtView = (TextView) findViewById(R.id.txtDescrOferta_0); 
			  if (txtView != null)  { 
				  txtView.setTextSize(12);
			  }
			  txtView = (TextView) findViewById(R.id.txtDescrOferta_1); 
			  if (txtView != null)  { 
				  txtView.setTextSize(12);
			  }
			  txtView = (TextView) findViewById(R.id.txtDescrOferta_2); 
			  if (txtView != null)  { 
				  txtView.setTextSize(12);
			  }
			  txtView = (TextView) findViewById(R.id.txtDescrOferta_3); 
			  if (txtView != null)  { 
				  txtView.setTextSize(12);
			  }
			  txtView = (TextView) findViewById(R.id.txtDescrOferta_4); 
			  if (txtView != null)  { 
				  txtView.setTextSize(12);
			  }
		  }

		//  Google Maps
		  ImageView imgMapa =  (ImageView) findViewById(R.id.mapaOferta); 
		  if (imgMapa != null)  { 
				paramsView = imgMapa.getLayoutParams(); 
		     	paramsView.height =  (k * 6);
		     	int j = _widthLayout /7;
		     	paramsView.width =  (j * 5);
		     	imgMapa.setLayoutParams(paramsView);
		  }
		  
		  // Redraw Layout
		  relativeLayout.invalidate();
	}	 
	 
	 /**
	  * Downloader of Image of Google Map, Static
	  */
	 class  DownloadImageGoogleMap extends AsyncTask<String, Bitmap, Integer> {
		 
	     private Exception exception;

	     @Override
	     protected void onPreExecute() {
	    	 
	     }
	     /**
	      * Runs off the UI thread: opens the URL, decodes the stream into a bitmap, and passes a
	      * non-null bitmap to onProgressUpdate through publishProgress. Any failure is swallowed
	      * and the result is 0 in every case, so on failure the map view keeps its current image.
	      */
	     @Override
	     protected Integer doInBackground(String... url) {
	         try {
	        	 
	             URL aURL = new URL(url[0]);
	             URLConnection conn = aURL.openConnection();
	             conn.connect();
	             InputStream is = conn.getInputStream();
	             BufferedInputStream bis = new BufferedInputStream(is);
	             Bitmap bm = BitmapFactory.decodeStream(bis);
	             bis.close();
	             is.close();
	     		 if (bm != null) {
	     			 // Invoke onProgressUpdate
	     			 publishProgress(bm); 
	     		 }
	         } catch (IOException e) {
	      	     e.getMessage();
	         } catch (Exception e) {
	      	     e.getMessage();
	         }
	         return 0;
	     }

	     /**
	      * Runs on the UI thread, where views may be changed: rounds the corners of the downloaded
	      * bitmap with radius 20 and shows it in m_imageViewMapa, swallowing any exception.
	      */
	     @Override
	    protected void onProgressUpdate(Bitmap... bmps) {
	 	 		try {
					// Round Corners
					Bitmap bmpRounded = Utils.getRoundedCornerBitmap(bmps[0], 20);
					// Show Image
	 	 		    m_imageViewMapa.setImageBitmap(bmpRounded);		        	
	 	 		} catch (Exception e) {
	 	 		  e.getMessage();
	 	 		}
	     }
	     @Override
	     protected void onPostExecute(Integer result) {
	    	 
	     }
	  }
}
