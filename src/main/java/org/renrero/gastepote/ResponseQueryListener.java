/*
 * Callback interface that hands a received JSONObject to its implementer.
 */
package org.renrero.gastepote;

import org.json.JSONObject;

public interface ResponseQueryListener {
	public void onResponseQueryReceived(JSONObject _respuesta);
}
