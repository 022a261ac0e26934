/*
 * Shows the stored ratings and approved comments for one establishment whose id and name arrive as
 * intent extras. onCreate relabels some score rows from flag bits and the day field, then starts
 * an asynchronous request through the shared DataAccess while a progress dialog is shown. The
 * request comes back through onResponseJSonReceived, which has ReadJSonObject fill the five
 * scores, their average and the comment list. MostrarValoraciones then posts each view update
 * through runOnUiThread. m_waitingForData keeps a second request from starting while one is
 * pending, and the button opens Valorar with the same id and name.
 */
package org.renrero.gastepote;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResponseDataJSon so that DataAccess can hand the reply back through
 * onResponseJSonReceived.
 */
public class Valoraciones extends ListActivity implements ResponseDataJSon
{
	ActionBar actionBar;

    /**
     * Static, so every instance of this activity shares it; it is created on the first request and
     * kept afterwards.
     */
    private static DataAccess dataPPote = null;
    /**
     * Static and replaced on every successful reply; it is built over m_listComentarios.
     */
    private static IconListViewAdapter m_adapter;
    
	private int		m_idTabernaSelected;
	private String	m_nameTabernaSelected;
    /**
     * Set to true only when DataAccess accepts the request, and cleared first thing in the
     * callback; while it is true, PedirValoraciones starts nothing.
     */
    private boolean m_waitingForData    = false;
    /**
     * Counts the comments that passed the Valoration and Status filter; it is reset only when
     * num_records is above zero.
     */
    private int     m_numComentarios    = 0;

    private Taberna	m_currentTaberna	= null;

    /**
     * These five scores and the average hold values cut to one decimal by roundOneDecimals.
     */
    private double m_puntosAmbiente 	= 0;
    private double m_puntosComida 		= 0;
    private double m_puntosServicio 	= 0;
    private double m_puntosPPote 		= 0;
    private double m_puntosRelCalPrec 	= 0;
    private double m_valoracionMedia 	= 0;

    /**
     * Backs the list adapter; ReadJSonObject empties and refills it only when the reply has
     * records.
     */
    private ArrayList<dataComentarios> m_listComentarios = new ArrayList<dataComentarios>();

    private Button 			m_btnPuntuar 	= null;
    private ProgressDialog 	progressDialog 	= null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.valoraciones);
        
    	m_currentTaberna = null;
    	
    	Bundle extras = getIntent().getExtras();

    	if (extras != null)
    	{
    		m_idTabernaSelected = extras.getInt("TABERNA_ID");
    		m_nameTabernaSelected = extras.getString("TABERNA_NAME");
    		
    		// Bundle.getInt gives 0 for a missing key, so a missing or zero id skips the lookup
    		// and leaves every label as it is.
    		if (m_idTabernaSelected > 0)
    		{
    			m_currentTaberna = ReviewCriteria.GetTabernaFromId(m_idTabernaSelected);
    		}
    	}

        if (m_currentTaberna != null)
    	{
            int publiDispo = m_currentTaberna.getPubliDisponible();
            
            // The HOTELES bit is checked first, so a place with both bits set gets only the
            // "Instalaciones:" label and neither Chupitos change.
            if ((publiDispo & Constants.PUBLICIDAD.exist_HOTELES) != 0) 	//Tiene Instalaciones
            {
                TextView textView = ((TextView) findViewById(R.id.textPPote));
            	textView.setText("Instalaciones:");
            }
            else if ((m_currentTaberna.getPubliDisponible() & Constants.PUBLICIDAD.exist_CHUPITERIA) != 0) // Chupitos
            {
                TextView textView  = ((TextView) findViewById(R.id.textComida));
                textView.setText("Chupitos:");
                textView = ((TextView) findViewById(R.id.textPPote));
                
                // The && short-circuits, so parseInt runs only after isInteger accepts the trimmed
                // day text; only a value of exactly 0 switches the label to Pintxo/Tapeo.
                if (Utils.isInteger(m_currentTaberna.getDias().trim()) 
                		&& Integer.parseInt(m_currentTaberna.getDias().trim()) == 0)
                	textView.setText("Pintxo/Tapeo:");
            }
            else
            {
                if (Utils.isInteger(m_currentTaberna.getDias().trim()) 
                		&& Integer.parseInt(m_currentTaberna.getDias().trim()) == 0) // Tapeo
                {
                    TextView textView = ((TextView) findViewById(R.id.textPPote));
                    textView.setText("Pintxo/Tapeo:");
                }
            }
    	}
        
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        // The home action uses createIntent, which returns to ReviewCriteria and clears the
        // activities above it.
        actionBar.setHomeAction(new ActionBar.IntentAction(this, createIntent(this), R.drawable.home));
        actionBar.setTitle("Nos han valorado así");

        TextView textViewTitle = (TextView) findViewById(R.id.textviewNameTaberna); 
    	textViewTitle.setText(m_nameTabernaSelected);
        
        this.m_btnPuntuar = (Button) findViewById(R.id.btnParticipar);
        // Passes the same TABERNA_ID and TABERNA_NAME keys that Valorar reads in its own onCreate.
        this.m_btnPuntuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Perform action on click
                    Intent intent = new Intent(v.getContext(), Valorar.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("TABERNA_ID", m_idTabernaSelected);
                    bundle.putString("TABERNA_NAME", m_nameTabernaSelected);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

        // The progress dialog opens before the request is issued, so that onResponseJSonReceived
        // dismisses it however soon the answer comes.
        progressDialog  = ProgressDialog.show(this, "", "Obteniendo datos...");
        // A false result means no request was started, so nothing will be waiting to dismiss the
        // dialog.
        if (PedirValoraciones() == false)
        	progressDialog.dismiss();
    }

    /**
     * Also called by ReadJSonObject with (-1, null) when parsing fails. In that case it runs
     * nested: it shows the error dialog, dismisses the progress dialog and sets it to null, then
     * the outer call continues with a false parse result.
     */
    public void onResponseJSonReceived(int _result, JSONObject _jsonData)
    {
        m_waitingForData = false;
        
        if ((_result == -1)||(_jsonData == null))
        {
            // handleMessage is called directly rather than posted, so it runs on this thread;
            // ProcessMessage then moves the dialog onto the UI thread.
            Message msg = new Message();
            Bundle dataToSend = new Bundle();
            
            dataToSend.putString("DLG_TITLE", "Acceso a datos");
            dataToSend.putString("DLG_MESSAGE", "Problemas obteniendo las valoraciones del local");
            msg.setData(dataToSend);
            
            dlgHandler.handleMessage(msg);
        }
        else
        {
        	boolean bRetValue = ReadJSonObject(_jsonData);
        	
            // A false result, from zero records or a parse failure, leaves the shown values
            // untouched.
            if (bRetValue == true)
            {
            	MostrarValoraciones();
            }
        }

        // The action bar progress indicator is hidden whatever the outcome.
        RunnableActionBarVisivility runnableActBarVisivility = new RunnableActionBarVisivility(actionBar, View.GONE);
        runOnUiThread(runnableActBarVisivility);
        
        // The null check covers the nested failure call, which has already dismissed the dialog
        // and set it to null.
        if (progressDialog != null)
        {
        	progressDialog.dismiss();
        	progressDialog = null;
        }
    } 
    
    /**
     * Returns true only when num_records is above zero and every entry is read. With num_records 0
     * the scores and average are still updated, but it returns false, so MostrarValoraciones is
     * not called and the screen keeps its earlier values.
     */
    private boolean ReadJSonObject(JSONObject _jsonData)
    {
    	boolean bValRet = false;
    	
    	try
		{
    		try
    		{
			    if (_jsonData != null)
			    {
			    	// getDouble throws JSONException if any of the five keys is missing, which
			    	// sends control to the failure path below.
			    	m_puntosServicio 	= roundOneDecimals(_jsonData.getDouble("servicio"));
			    	m_puntosAmbiente 	= roundOneDecimals(_jsonData.getDouble("ambiente"));
			    	m_puntosComida 		= roundOneDecimals(_jsonData.getDouble("comida"));
			    	m_puntosPPote 		= roundOneDecimals(_jsonData.getDouble("pintxopote"));
			    	m_puntosRelCalPrec 	= roundOneDecimals(_jsonData.getDouble("calidadprecio"));
			        
			    	// num_records, not the length of results, sets how many entries are read. A
			    	// shorter array throws JSONException and leaves a partly filled list with a
			    	// false result and the error dialog.
			    	int num_valoraciones = _jsonData.getInt("num_records");
			        
			        if (num_valoraciones > 0)
			        {
			            // The list is reset only when records are present, so a reply with zero
			            // records leaves the earlier comments in place.
			            m_numComentarios = 0;
			            
			            if (m_listComentarios.size() > 0)
			            	m_listComentarios.clear();
			            
			            // The cast throws ClassCastException if results is not an array; the outer
			            // catch(Exception) handles it like a JSON error.
			            JSONArray jsonArray = (JSONArray)_jsonData.get("results");
			            
			            String  strTmp = "";
			            int		statusValoration = -1;
			            
			            for (int i = 0; i < num_valoraciones; i++)
			                {
			            		strTmp = jsonArray.getJSONObject(i).getString("Valoration");
			            		statusValoration = jsonArray.getJSONObject(i).getInt("Status");
			            		
			            		// Only non-empty text with Status 1 is kept. A skipped entry still
			            		// uses up its index, so 5 records with 2 of them at Status 0 give
			            		// 3 comments.
			            		if ((strTmp.length() > 0) && (statusValoration == 1))
			                    {
			                        dataComentarios data_comentario = new dataComentarios();
			                        
			                        data_comentario.setValoracion(strTmp);
			                        
			                        strTmp = jsonArray.getJSONObject(i).getString("Name");
			                        
			                        // An empty Name is not passed on, so the entry keeps whatever
			                        // name dataComentarios starts with.
			                        if (strTmp.length() > 0)
			                            data_comentario.setName(strTmp);
			                        
			                        // Only the first 10 characters of Date are kept. A shorter
			                        // string throws, and the outer catch shows the error dialog
			                        // and makes the method return false.
			                        data_comentario.setFecha(jsonArray.getJSONObject(i).getString("Date").substring(0, 10));
			                        data_comentario.setTime(jsonArray.getJSONObject(i).getString("Time"));
			                        
			                        m_listComentarios.add(data_comentario);
			                        m_numComentarios++;
			                    }
			                }

			                bValRet = true;
			            }
			            
			            // The average of the five already-cut scores is cut again. For example,
			            // 4.5, 3.7, 4.0, 2.9 and 3.3 sum to 18.4; divided by 5 that is 3.68, which
			            // is stored as 3.6.
			            m_valoracionMedia = (m_puntosServicio + m_puntosAmbiente + 
			            					m_puntosComida + m_puntosPPote + m_puntosRelCalPrec) / 5;
			            m_valoracionMedia = roundOneDecimals(m_valoracionMedia);
			    }
    		}
    		catch (JSONException e)
    		{
    			// A missing field or a short results array is told as a failed request.
    			onResponseJSonReceived(-1, null);
    		}
		}
		catch(Exception e)
	    {
	        onResponseJSonReceived(-1, null);
	    }
	    
	    return bValRet;
    }

	// Trunca el valor a un decimal
	private double roundOneDecimals(double d)
	{
		// The int cast drops the fraction toward zero: 3.79 becomes 37.9, then 37, then 3.7, and
		// -1.25 becomes -12.5, then -12, then -1.2.
		int parteEnteraPorDiez = (int)(d * 10);
		
		return parteEnteraPorDiez / 10.0;
	}

	/**
	 * Every view change is wrapped in a Runnable and posted through runOnUiThread, because the
	 * values it reads were set in the reply callback. It always returns true.
	 */
	private boolean MostrarValoraciones()
    {
    	boolean bValRet = true;
    	
		final TextView textMedia = (TextView) findViewById(R.id.txtValorActual);
		RunnableValoration runnableValoration = new RunnableValoration(textMedia, m_valoracionMedia);
		runOnUiThread(runnableValoration);
		
        final RatingBar ratingValoracion = (RatingBar) findViewById(R.id.rtbValorGlobal);
        // The rating bar receives the one-decimal average as a float.
        RunnableRattingBar runnableRatingBar = new RunnableRattingBar(ratingValoracion, m_valoracionMedia);
		runOnUiThread(runnableRatingBar);
		
        final TextView textAmbiente = (TextView) findViewById(R.id.txtMediaAmbiente);
		RunnableValoration runnableValoration1 = new RunnableValoration(textAmbiente, m_puntosAmbiente);
		runOnUiThread(runnableValoration1);
		
        final TextView textComida = (TextView) findViewById(R.id.txtMediaComida);
		RunnableValoration runnableValoration2 = new RunnableValoration(textComida, m_puntosComida);
		runOnUiThread(runnableValoration2);
		        
        final TextView textServicio = (TextView) findViewById(R.id.txtMediaServicio);
		RunnableValoration runnableValoration3 = new RunnableValoration(textServicio, m_puntosServicio);
		runOnUiThread(runnableValoration3);
		        
        final TextView textPPote = (TextView) findViewById(R.id.txtMediaPPote);
		RunnableValoration runnableValoration4 = new RunnableValoration(textPPote, m_puntosPPote);
		runOnUiThread(runnableValoration4);
		
        final TextView textCalPrec = (TextView) findViewById(R.id.txtMediaCalPrec);
		RunnableValoration runnableValoration5 = new RunnableValoration(textCalPrec, m_puntosRelCalPrec);
		runOnUiThread(runnableValoration5);

        // The adapter's items field refers to m_listComentarios itself, so getView reads the
        // entries collected by ReadJSonObject.
        m_adapter 	= new IconListViewAdapter(this, R.layout.resultslist, m_listComentarios);
        RunnableSetAdapter runnableAdapter = new RunnableSetAdapter(this, m_adapter);
		runOnUiThread(runnableAdapter);

        return bValRet;
    }
    
    /**
     * Returns true only when a new request was started; it returns false while one is still
     * pending or when DataAccess turns it down.
     */
    private boolean PedirValoraciones()
    {
        boolean bValRet = false;
        
        if (dataPPote == null) 
        	dataPPote = new DataAccess();
        
        if ((dataPPote != null) && (m_waitingForData == false))
        {
        	// DataAccess's return value becomes the waiting flag, so a refused request leaves it
        	// false and allows another try.
        	m_waitingForData = dataPPote.ObtenerValoracionesTaberna(this, m_idTabernaSelected);
            
            if (m_waitingForData == true)
            {
                actionBar.setProgressBarVisibility(View.VISIBLE);
                bValRet = true;
            }
        }
        
        return bValRet;
    }
    
    /**
     * Static so that the action bar home action can build it while onCreate runs.
     */
    public static Intent createIntent(Context context)
    {
        Intent i = new Intent(context, ReviewCriteria.class);
        
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }
    
    /**
     * The dialog cannot be cancelled with back; only OK closes it. It is reached through
     * dlgHandler, which posts it to the UI thread.
     */
    public void showDlgError(String strTitle, String strErrorDescr)
    {
        AlertDialog.Builder dlgError = new AlertDialog.Builder(this);
        
        dlgError.setTitle(strTitle);
        
        dlgError.setMessage(strErrorDescr)
                .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    dialog.dismiss();
                                }
                        });
        
        // create alert dialog
        AlertDialog errorDlg = dlgError.create();
        
        // show it
        errorDlg.show();
    }
    
    /**
     * Inner, not static, because getView calls the activity's getSystemService to inflate rows.
     */
    public class IconListViewAdapter extends ArrayAdapter<dataComentarios>
    {
        private ArrayList<dataComentarios> items;
    
        public IconListViewAdapter(Context context, int textViewResourceId, ArrayList<dataComentarios> items)
        {
            super(context, textViewResourceId, items);
        
            this.items = items;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            View viewList = convertView;
            
            // A recycled convertView is reused; a new row is inflated from valorationslist only
            // when none is given.
            if (viewList == null) 
            {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                
                viewList = vi.inflate(R.layout.valorationslist, null);
            }
            
            dataComentarios data = items.get(position);
            
            if (data != null) 
            {
                     TextView textData = (TextView) viewList.findViewById(R.id.valorationsData);
                     
                     // The header is date and time separated by a space, followed by " [name]"
                     // only when the trimmed name is not blank.
                     String strData = data.getFecha() + " " + data.getTime();
                     
                     if (data.getName().trim().length() > 0)
                     	strData += " [" + data.getName().trim() + "]";
                     
                      textData.setText(strData);
                
                      TextView textContent = (TextView) viewList.findViewById(R.id.valorationsContent);
                      textContent.setText(data.getValoracion().trim());
                
                      // Even and odd rows get different background colours, both with alpha 0x70,
                      // so consecutive comments stand apart.
                      if (position % 2 == 0)
                      {
                    	  viewList.setBackgroundColor(0x70B5DF8E);
                      }
                      else
                      {
                    	  viewList.setBackgroundColor(0x7081D672);
                      }
            }
            
            return viewList;
        }
    }

    /**
     * This and the Runnables below take their view and value when constructed, so run only applies
     * them on the UI thread.
     */
    private static class RunnableRattingBar implements Runnable
	{
        private final RatingBar ratingValoracion;
        private final Double valueToSet;

        RunnableRattingBar(RatingBar ratingValoracion, Double valueToSet)
        {
        	this.valueToSet = valueToSet;
        	this.ratingValoracion = ratingValoracion;
        }

        public void run()
        {
        	// The Double average is narrowed to float because setRating takes a float.
        	ratingValoracion.setRating(valueToSet.floatValue());
        }
	}
	
    private static class RunnableValoration implements Runnable
	{
        private final TextView txtView;
        private final Double valueToSet;

        RunnableValoration(TextView txtView, Double valueToSet)
        {
        	this.valueToSet = valueToSet;
        	this.txtView = txtView;
        }

        public void run()
        {
        	// Double.toString shows whole values with a trailing ".0", for example 4.0.
        	txtView.setText(Double.toString(valueToSet));
        }
	}

	private static class RunnableSetAdapter implements Runnable
	{
        private final IconListViewAdapter adapter;
        ListActivity listActivity;

        RunnableSetAdapter(ListActivity listActivity, IconListViewAdapter adapter)
        {
        	this.adapter = adapter;
        	this.listActivity = listActivity;
        }

        public void run()
        {
        	// setListAdapter is called on the UI thread through runOnUiThread, as
        	// MostrarValoraciones posts it.
        	listActivity.setListAdapter(adapter);
        }
	}

    private static class RunnableActionBarVisivility implements Runnable
	{
        private final int action;
        private final ActionBar actionBar;

        RunnableActionBarVisivility(ActionBar actionBar, int action)
        {
        	this.action = action;
        	this.actionBar = actionBar;
        }

        public void run()
        {
        	// Takes View.VISIBLE or View.GONE; the callback passes GONE to hide the indicator.
        	actionBar.setProgressBarVisibility(action);
        }
	}
	
    /**
     * Reads the DLG_TITLE and DLG_MESSAGE strings from the message Bundle; onResponseJSonReceived
     * calls handleMessage directly.
     */
    private Handler dlgHandler = new Handler()
    {
        public void handleMessage(Message msg) 
        {
            // A null message is ignored.
            if (msg != null)
            {
                ProcessMessage(msg);
            }
        }
    
        private void ProcessMessage(Message msg)
        {
            //Obtaining Bundle
            Bundle bundleIn = msg.getData();
            final String strTitle        = bundleIn.getString("DLG_TITLE");
            final String strErrorDescr   = bundleIn.getString("DLG_MESSAGE");
        
            // The dialog is built on the UI thread, whatever thread handleMessage was called from.
            runOnUiThread(new Runnable() {
            
                public void run() 
                {
                    showDlgError(strTitle, strErrorDescr);
                }
            });
        }
    };

}
