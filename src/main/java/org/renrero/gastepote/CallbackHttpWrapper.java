/*
 * Passes a raw HttpResponse and its request type to a ResponseHttpListener. setResponse stores
 * both and calls the listener straight away on the calling thread, which for
 * AsynchronousHttpSender is its worker thread. run() repeats the call from the stored pair. A null
 * response is stored and forwarded as it is, and that is how a failed request is signalled.
 */
package org.renrero.gastepote;

import org.apache.http.HttpResponse;

/**
 * 
 * Este wrapper se encarga de devolver la información al hilo de ejecución principal del SO.
 *
 *
 */
public class CallbackHttpWrapper implements Runnable
{
	// Listener que se debe implementar para recoger la información recibida.
	private ResponseHttpListener callbackActivity;
	// Respuesta recibida
	private HttpResponse response;
	/**
	 * Echoes the caller's request type so one listener can tell responses apart; it is 0 until
	 * setResponse runs.
	 */
	private int typeRequest;
	/**
	 * 
	 * Contructor del objeto con los parámetros.
	 * 
	 * @param callbackActivity - Clase que implementa ResponseHttpListener
	 * 
	 */
	public CallbackHttpWrapper(ResponseHttpListener callbackActivity)
	{
		this.callbackActivity = callbackActivity;
	}

	/**
	 * 
	 * Método que será ejecutado por el HILO GUI de Android.
	 * A través de él se ejecutará el método de la clase principal ResponseHttpListener.
	 * 
	 */
	public void run()
	{
			callbackActivity.onResponseReceived(response, typeRequest);
	}

	public void setResponse(HttpResponse _response, int _typeRequest)
	{
		response = _response;
		typeRequest = _typeRequest;
		callbackActivity.onResponseReceived(response, typeRequest);
	}

}
