/*
 * Callback interface that receives a JSONObject together with an int counter.
 */
package org.renrero.gastepote;

import org.json.JSONObject;

public interface ResponseDataJSon {
	public void onResponseJSonReceived(int _numberResponsesFromLastPressButton, JSONObject _respuesta);
}
