/*
 * Callback interface that hands a received JSONObject to its implementer.
 */
package org.renrero.gastepote;

import org.json.JSONObject;

public interface ResponsePubliListener {
	public void onCounterPintxosReceived(JSONObject _respuesta);
}
