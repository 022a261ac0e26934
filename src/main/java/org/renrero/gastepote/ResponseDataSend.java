/*
 * Callback interface that receives an int when a post response arrives.
 */
package org.renrero.gastepote;

public interface ResponseDataSend {
	public void onResponsePostReceived(int response_number);
}
