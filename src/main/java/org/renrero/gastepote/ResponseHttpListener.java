/*
 * Callback interface that receives an Apache HttpResponse and an int download type.
 */
package org.renrero.gastepote;

import org.apache.http.HttpResponse;

public interface ResponseHttpListener {
	public void onResponseReceived(HttpResponse response, int _typeDownload);
}
