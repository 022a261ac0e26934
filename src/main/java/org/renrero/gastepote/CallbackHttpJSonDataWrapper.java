/*
 * Turns an HTTP response into a JSONObject for a ResponseDataJSon listener. setResponse reads the
 * body as UTF-8 and offers the text to Utils.JSonResponseFromXML. It parses whichever text
 * results, then calls the listener directly with the status code and the object. On any failure it
 * calls the listener with -1 and null instead. run() repeats the call with the stored fields,
 * which only a successful setResponse updates.
 */
package org.renrero.gastepote;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Este wrapper se encarga de devolver la información al hilo de ejecución principal del SO.
 *
 *
 */
public class CallbackHttpJSonDataWrapper implements Runnable
{
	// Listener que se debe implementar para recoger la información recibida.
	private ResponseDataJSon callbackActivity;
	// Respuesta recibida en forma de objeto JSON
	private JSONObject response;
	/**
	 * Holds the status code of the last successful parse, and stays 0 until one happens.
	 */
	private int result;

	/**
	 * 
	 * Contructor del objeto con los parámetros.
	 * 
	 * @param callbackActivity - Clase que implementa ResponseDataJSon
	 * 
	 */
	public CallbackHttpJSonDataWrapper(ResponseDataJSon callbackActivity)
	{
		this.callbackActivity = callbackActivity;
	}

	/**
	 * 
	 * Método que será ejecutado por el HILO GUI de Android.
	 * A través de él se ejecutará el método de la clase principal ResponseDataJSon.
	 * 
	 */
	public void run()
	{
		callbackActivity.onResponseJSonReceived(result, response);
	}

	public void setResponse(HttpResponse _response)
	{
		// Precondition: _response must be non-null, because this line runs before the try block.
		Utils.WriteLogCat(Constants.TAG.HTTP_DOWNLOAD, "CallbackHttpJSonDataWrapper::setResponse() - Received Data. CodeResponse: " + String.valueOf(_response.getStatusLine().getStatusCode()));

		Reader reader;
		try {
			StringBuilder stringBuilder = new StringBuilder();
			reader = new BufferedReader(new InputStreamReader(_response.getEntity().getContent(), "UTF-8"));        

			// l starts at 0, so the first append adds nothing. Each later pass appends the chunk
			// just read, and read() returning -1 ends the loop; a 2500-char body arrives as 1000,
			// 1000 and 500 chars.
			int l = 0;
			char[] tmp=new char[1000];

			while(l>=0) {
			    stringBuilder.append(tmp, 0, l);
			    l=reader.read(tmp);
			}
			reader.close();
			
			// When this returns a string, that string is parsed; when it returns null, the raw
			// body is parsed instead.
			String jsonXMLResponse = Utils.JSonResponseFromXML(stringBuilder.toString());
			if(jsonXMLResponse != null)
				response = new JSONObject(jsonXMLResponse);
			else
				response = new JSONObject(stringBuilder.toString());
			// The status is stored only after parsing succeeds, so a body that is not JSON is
			// reported as -1 rather than the server's code.
			result = _response.getStatusLine().getStatusCode();
			callbackActivity.onResponseJSonReceived(result, response);

		} catch (ClientProtocolException e) {
			Utils.WriteLogCat(Constants.TAG.HTTP_DOWNLOAD, "CallbackHttpJSonDataWrapper::setResponse() - ClientProtocolException: " + e.getMessage() );
			callbackActivity.onResponseJSonReceived(-1, null);
		} catch (IOException e) {
			Utils.WriteLogCat(Constants.TAG.HTTP_DOWNLOAD, "CallbackHttpJSonDataWrapper::setResponse() - IOException: " + e.getMessage() );
			callbackActivity.onResponseJSonReceived(-1, null);
		} catch (JSONException e) {
			callbackActivity.onResponseJSonReceived(-1, null);
		} catch (Exception e) {
			Utils.WriteLogCat(Constants.TAG.HTTP_DOWNLOAD, "CallbackHttpJSonDataWrapper::setResponse() - Exception: " + e.getMessage() );
			callbackActivity.onResponseJSonReceived(-1, null);
		}
	}

}
