/*
 * Entry point for the app's HTTP calls: sendRequest starts one AsynchronousHttpSender thread per
 * request, and the other two methods turn the raw response into a status for posts, or into a
 * status plus JSON for gets, mapping a null response to -1.
 */
package org.renrero.gastepote;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Sends requests on their own thread through AsynchronousHttpSender; the answer (null when the
 * request failed) reaches the listener on that thread.
 */
public class AsyncHttpClient {

	public static void sendRequest(HttpUriRequest request, ResponseHttpListener listener, int typeRequest) {
		// typeRequest goes to the sender along with the request; posts always use 0, while JSON
		// gets use the code given by the caller.
		new AsynchronousHttpSender(request, null, new CallbackHttpWrapper(listener), typeRequest).start();
	}

	/** The listener gets the HTTP status, or -1 when nothing answered. */
	public static void sendDataPost(HttpPost post, final ResponseDataSend listener) {
		sendRequest(post, new ResponseHttpListener() {
			@Override
			public void onResponseReceived(HttpResponse response, int typeRequest) {
				// A null response here means the request failed, so the listener gets -1 and the
				// status wrapper is never built.
				if (response == null)
					listener.onResponsePostReceived(-1);
				else
					new CallbackHttpPostWrapper(listener).setResponse(response);
			}
		}, 0);
	}

	/** The listener gets the HTTP status and the JSON answer, or -1 and null on failure. */
	public static void sendForJSonDATA(HttpGet request, final ResponseDataJSon listener, int code) {
		sendRequest(request, new ResponseHttpListener() {
			@Override
			public void onResponseReceived(HttpResponse response, int typeRequest) {
				if (response == null)
					listener.onResponseJSonReceived(-1, null);
				else
					new CallbackHttpJSonDataWrapper(listener).setResponse(response);
			}
		}, code);
	}
}
