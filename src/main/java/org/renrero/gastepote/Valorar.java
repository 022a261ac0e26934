/*
 * Collects a rating in five categories, plus optional text, for the establishment passed in the
 * intent extras, and sends it to the server. The score rows are relabelled from flag bits and the
 * day field in the same way Valoraciones does it. Once all five bars are above zero, the button
 * opens a dialog for name and phone. Its ready callback shows a progress dialog, builds a
 * fixed-width, length-prefixed string and hands it to DataAccess to post asynchronously.
 * onResponsePostReceived hides the progress indicators and closes the activity.
 */
package org.renrero.gastepote;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Implements ResponseDataSend so that DataAccess reports back through onResponsePostReceived.
 */
public class Valorar extends Activity implements ResponseDataSend {
	ActionBar actionBar;

	/**
	 * Static and shared by every instance; it is created on the first send.
	 */
	private static DataAccess dataPPote = null;

	/**
	 * Static, so a pending send blocks new sends from any instance until onResponsePostReceived
	 * clears it.
	 */
	private static boolean m_waitingForResponse = false;

	// Componentes de la vista
	public RatingBar m_rtbServicio = null;
	public RatingBar m_rtbComida = null;
	public RatingBar m_rtbAmbiente = null;
	public RatingBar m_rtbPintxoPote = null;
	public RatingBar m_rtbCalPrecio = null;
	public Button m_btnPuntuar = null;
	public EditText m_editValoracion = null;
	/**
	 * Stays 0 when there are no extras; CreateDataToServer then writes "0000" as the code.
	 */
	public int m_idTabernaSelected = 0;
	public String m_nameTabernaSelected = "";

	private Taberna m_currentTaberna = null;

	ProgressDialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.valorar);

		this.m_rtbServicio = (RatingBar) findViewById(R.id.rtbValorServicio);
		this.m_rtbComida = (RatingBar) findViewById(R.id.rtbValorComida);
		this.m_rtbAmbiente = (RatingBar) findViewById(R.id.rtbValorAmbiente);
		this.m_rtbPintxoPote = (RatingBar) findViewById(R.id.rtbValorPintxoPote);
		this.m_rtbCalPrecio = (RatingBar) findViewById(R.id.rtbValorCalPrecio);

		this.m_btnPuntuar = (Button) findViewById(R.id.btnPuntuar);
		this.m_btnPuntuar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
	            // The dialog opens only when all five bars are above zero; if any bar is at 0, the
	            // click does nothing.
	            if (m_rtbAmbiente.getRating() > 0
	                && m_rtbServicio.getRating() > 0
	                && m_rtbComida.getRating() > 0
	                && m_rtbPintxoPote.getRating() > 0
	                && m_rtbCalPrecio.getRating() > 0)
				{
	            	try
            		{
	    	            // The dialog gives the name and phone back through
	    	            // ReadyListenerDlgData.ready, which starts the send.
	    	            DlgGetDataValoracion dlgDataValor = new DlgGetDataValoracion(
	    	            																v.getContext(), 
	    	            																new ReadyListenerDlgData());
	    	            
	    	        	// Mostrar el diálogo
	    	            dlgDataValor.show();
            		}
            		catch(Exception e)
            		{
            		}
	            }
			}
		});

		this.m_editValoracion = (EditText) findViewById(R.id.editValoracion);

		if (this.m_editValoracion != null)
			this.m_editValoracion.setTextColor(Color.BLACK);

		this.m_currentTaberna = null;

		Bundle extras = getIntent().getExtras();

		if (extras != null)
		{
			this.m_idTabernaSelected = extras.getInt("TABERNA_ID");
			this.m_nameTabernaSelected = extras.getString("TABERNA_NAME");

			if (this.m_idTabernaSelected > 0)
				this.m_currentTaberna = ReviewCriteria.GetTabernaFromId(this.m_idTabernaSelected);
		}

		if (this.m_currentTaberna != null)
		{
			int publiDispo = this.m_currentTaberna.getPubliDisponible();

			// As in Valoraciones, the HOTELES bit takes precedence over CHUPITERIA.
			if ((publiDispo & Constants.PUBLICIDAD.exist_HOTELES) != 0) // Instalaciones
			{
				TextView textView = (TextView) findViewById(R.id.txtPPote);
				textView.setText("Instalaciones:");
			}
			else if ((this.m_currentTaberna.getPubliDisponible() & Constants.PUBLICIDAD.exist_CHUPITERIA) != 0) // Chupitos
			{
				TextView textView = (TextView) findViewById(R.id.txtComida);

				if (textView != null)
				{
					textView.setText("Chupitos:");
				}

				textView = (TextView) findViewById(R.id.txtPPote);

				if (textView != null)
				{
					if (Utils.isInteger(this.m_currentTaberna.getDias().trim()) 
							&& Integer.parseInt(this.m_currentTaberna.getDias().trim()) == 0)
						textView.setText("Pintxo/Tapeo:");
				}
			}
			else if (Utils.isInteger(this.m_currentTaberna.getDias().trim()) 
					&& Integer.parseInt(this.m_currentTaberna.getDias().trim()) == 0) // Tapeo
			{
				TextView textView = (TextView) findViewById(R.id.txtPPote);

				if (textView != null)
				{
					textView.setText("Pintxo/Tapeo:");
				}
			}
		}

		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setHomeAction(new ActionBar.IntentAction(this, createIntent(this), R.drawable.home));
		actionBar.setTitle("Puntúa a '" + this.m_nameTabernaSelected + "'");
	}

    private class ReadyListenerDlgData implements DlgGetDataValoracion.ReadyListenerDlgData {

    	/**
    	 * The progress dialog opens before the send, so that onResponsePostReceived or a refused
    	 * send can dismiss it.
    	 */
    	public void ready(String _name, String _telefono)
        {
            progressDialog = ProgressDialog.show(Valorar.this, "", "Enviando...");

            EnviarValoracion(_name, _telefono);
        }
    }
    
	private void EnviarValoracion(String _name, String _telefono)
	{
		String dataToServer = CreateDataToServer(_name, _telefono);

		if (dataToServer != null)
		{
			// A refused send, for example while another is still pending, closes the dialog here
			// because no response callback is expected for it.
			if (SendValorationToServer(dataToServer) == false)
				progressDialog.dismiss();
		}
	}

	/*
	 * Formato: codTaberna (4), servicio (2), comida (2), ambiente (2),
	 * pintxoPote (2), calidadPrecio (2), codProvincia (2), y después IMEI,
	 * nombre, teléfono y valoración, cada uno precedido de su longitud (3).
	 */
	private String CreateDataToServer(String _name, String _telefono)
	{
		// Example: id 7, ratings 4, 3, 5, 2 and 4, and province "20" give "0007" "04" "03" "05"
		// "02" "04" "20". The fixed value adds "010" and its ten characters. Name "abc" adds
		// "003abc", an empty phone adds "000", and the text follows with its own length.
		String strResult = "";

		// TaberData
		strResult += String.format("%04d", this.m_idTabernaSelected);
		// getRating returns a float, and the int cast drops any half star, so 3.5 is sent as "03".
		strResult += String.format("%02d", (int) m_rtbServicio.getRating());
		strResult += String.format("%02d", (int) m_rtbComida.getRating());
		strResult += String.format("%02d", (int) m_rtbAmbiente.getRating());
		strResult += String.format("%02d", (int) m_rtbPintxoPote.getRating());
		strResult += String.format("%02d", (int) m_rtbCalPrecio.getRating());

		if (this.m_currentTaberna != null)
		{
			// The province text must trim to a number; Integer.valueOf throws on anything else.
			strResult += String.format("%02d", Integer.valueOf(this.m_currentTaberna.getProvincia().trim()));
		}
		else
		{
			strResult += "00";
		}

		// PDADATA
		String userIMEI = "9999999999";

		if (userIMEI.length() == 0)
		{
			strResult += "000";
		}
		else
		{
			// %03d pads each length to three digits, so a length of 12 is written as "012".
			strResult += String.format("%03d", userIMEI.length());
			strResult += userIMEI;
		}

		if (_name.length() == 0)
		{
			strResult += "000";
		}
		else
		{
			strResult += String.format("%03d", _name.length());
			strResult += _name;
		}

		if (_telefono.length() == 0)
		{
			strResult += "000";
		}
		else
		{
			strResult += String.format("%03d", _telefono.length());
			strResult += _telefono;
		}

		if (this.m_editValoracion.getText().length() == 0)
		{
			strResult += "000";
		}
		else
		{
			// Double quotes become spaces, so the length prefix still matches the sent text
			// character for character.
			String strTemp = this.m_editValoracion.getText().toString().replaceAll("\"", " ");
			strResult += String.format("%03d", strTemp.length());
			strResult += strTemp;
		}

		return strResult;
	}

	private void SendValoracionToServer(String _data)
	{
		HttpClient client;
		String url = "http://www.valoraciones.example/scripts/generic/PuntuarTaberna.aspx";

		try
		{
			StringEntity se = new StringEntity(_data);
			client = new DefaultHttpClient();
			HttpPost post = new HttpPost(url);

			post.setEntity(se);
			client.execute(post);
		}
		catch(IOException e)
		{
			e.getMessage();
		}
	}

	/**
	 * Returns true only when DataAccess accepted the post; on true the static flag blocks further
	 * sends until the callback.
	 */
	private boolean SendValorationToServer(String _data)
	{
		boolean bValRet = false;

		if (dataPPote == null) 
			dataPPote = new DataAccess();

		if ((dataPPote != null) && (m_waitingForResponse == false))
		{
			String url = "http://www.valoraciones.example/scripts/generic/PuntuarTaberna.aspx";
			m_waitingForResponse = dataPPote.EnviarDatosAsync(this, _data, url);

			if (m_waitingForResponse == true)
			{
				actionBar.setProgressBarVisibility(View.VISIBLE);
				bValRet = true;
			}
		}

		return bValRet;
	}

    /**
     * _result is not inspected: every response clears the flag, hides both progress indicators and
     * closes the activity.
     */
    public void onResponsePostReceived(int _result)
    {
    	m_waitingForResponse = false;

        RunnableActionBarVisivility runnableActionBar = new RunnableActionBarVisivility(actionBar, View.GONE);
        runOnUiThread(runnableActionBar);
        
        if (progressDialog != null)
        {
        	progressDialog.dismiss();
        	progressDialog = null;
        }
        
        RunnableFinishIntent runnableFinish = new RunnableFinishIntent(this);
		runOnUiThread(runnableFinish);
    }

    /**
     * Returns to ReviewCriteria and clears the activities above it, the same way Valoraciones
     * does.
     */
    public static Intent createIntent(Context context) {
        Intent i = new Intent(context, ReviewCriteria.class);
        
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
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
        	actionBar.setProgressBarVisibility(action);
        }
	}

    private static class RunnableFinishIntent implements Runnable
	{
        Valorar intanceValorar;

        RunnableFinishIntent(Valorar intanceValorar)
        {
        	this.intanceValorar = intanceValorar;
        }

        public void run()
        {
        	// finish is posted through runOnUiThread, so the activity closes on the UI thread.
        	intanceValorar.finish();
        }
	}
}
