/*
 * Callback interface that hands a received response string to its implementer.
 */
package org.renrero.gastepote;

public interface ResponseStringListener {
	public void onDataResponseReceived(String _stringResponse);
}
