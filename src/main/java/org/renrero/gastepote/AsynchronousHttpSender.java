/*
 * Runs one HTTP request on its own thread. The constructor stores the request, the
 * CallbackHttpWrapper and the request type, and builds a DefaultHttpClient with a 5000 ms connect
 * timeout and a 15000 ms read timeout. start() then enters run(), which executes the request and
 * hands the wrapper either the response or, on a protocol or I/O failure, null, together with the
 * same request type. The wrapper's setResponse calls its listener straight away, so the listener
 * runs on this worker thread.
 */
package org.renrero.gastepote;

import android.os.Handler;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 *
 * Clase que se encargará de realizar las llamadas HTTP al servidor de manera A SINC.
 * 
 * Procederemos a realizar la llamada al servidor y a entregar al wrapper la respuesta recibida.
 * 
 */
public class AsynchronousHttpSender extends Thread {
	private HttpUriRequest request;
	private Handler handler;
	private CallbackHttpWrapper wrapper;
	private DefaultHttpClient httpClient = null;
	private int typeRequest;
	private HttpPost post;

	/**
	 * typeRequest is not read here; it is passed back unchanged so one listener can tell which of
	 * several requests answered.
	 */
	protected AsynchronousHttpSender( HttpUriRequest request, Handler handler, CallbackHttpWrapper wrapper, int typeRequest )
	{
		// Guardamos en la clase HttpUriRequest, la petición a realizar
		this.request = request;

		this.handler = handler;
		this.wrapper = wrapper;
		this.typeRequest = typeRequest;

		// Cogemos los parametros por defecto.
		HttpParams httpParameters = new BasicHttpParams();

        // Set the timeout in milliseconds until a connection is established.
        int timeoutConnection = 5000;
        // If no connection is made within 5000 ms, execute throws an IOException subclass, and
        // run() reports it as a null response.
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        
        // Set the default socket timeout (SO_TIMEOUT) 
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 15000;
        // A read that waits more than 15000 ms for data also ends as an IOException in run().
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        
        // Creamos el objeto HttpClient
        httpClient = new DefaultHttpClient(httpParameters);
        
        if(httpClient == null)
        	Utils.WriteLogCat(Constants.TAG.HTTP_DOWNLOAD, "AsynchronousHttpSender() - httpClient is null");
        
        // Cerramos las conexion expiradas
        getClient().getConnectionManager().closeExpiredConnections();
	}

	public void run() {
		HttpResponse response;

		// Ejecutamos la llamada al servidor
		try
		{
			synchronized(httpClient)
			{

			Utils.WriteLogCat(Constants.TAG.HTTP_DOWNLOAD, "AsynchronousHttpSender::run() - getClient().execute(request)");
			// execute blocks this thread until the response headers arrive; the entity body is not
			// read here and is left for the listener.
			response = getClient().execute(request);
			}
			// This call sits outside the synchronized block, so the listener's work does not hold
			// the client's monitor.
			this.wrapper.setResponse(response, typeRequest);

		} catch (ClientProtocolException e)
		{
			Utils.WriteLogCat(Constants.TAG.HTTP_DOWNLOAD, "AsynchronousHttpSender::run() - ClientProtocolException: " + e.getMessage());
			e.printStackTrace();

			// A null response is the only failure signal, so listeners must check for null before
			// using it.
			this.wrapper.setResponse(null, typeRequest);

		} catch (IOException e)
		{
			Utils.WriteLogCat(Constants.TAG.HTTP_DOWNLOAD, "AsynchronousHttpSender::run() - IOException: " + e.getMessage());
			e.printStackTrace();

			this.wrapper.setResponse(null, typeRequest);

		}
	}

	private HttpClient getClient()
	{
		return httpClient;
	}

}
