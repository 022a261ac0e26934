/*
 * Reduces an HTTP response to its status code for a ResponseDataSend listener. setResponse stores
 * the code and calls the listener straight away on the calling thread, and run() repeats that call
 * from the stored code. The response body is never read here.
 */
package org.renrero.gastepote;

import org.apache.http.HttpResponse;

/**
 * 
 * Este wrapper se encarga de devolver la información al hilo de ejecución principal del SO.
 * 
 */
public class CallbackHttpPostWrapper implements Runnable
{
	// Listener que se debe implementar para recoger la información recibida.
	private ResponseDataSend callbackActivity;
	// Respuesta recibida
	private int response;

	/**
	 * 
	 * Contructor del objeto con los parámetros.
	 * 
	 * @param callbackActivity - Clase que implementa ResponseDataSend
	 * 
	 */
	public CallbackHttpPostWrapper(ResponseDataSend callbackActivity)
	{
		this.callbackActivity = callbackActivity;
	}

	/**
	 * 
	 * Método que será ejecutado por el HILO GUI de Android.
	 * A través de él se ejecutará el método de la clase principal ResponseDataSend.
	 * 
	 */
	public void run()
	{
		callbackActivity.onResponsePostReceived(response);
	}

	public void setResponse(HttpResponse _response)
	{
		// The code is stored before the listener call, so a later run() reports the same value; a
		// null _response throws here.
		response = _response.getStatusLine().getStatusCode();
		callbackActivity.onResponsePostReceived(response);
	}

}
