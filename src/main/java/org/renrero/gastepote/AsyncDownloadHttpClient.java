/*
 * Wraps AsyncHttpClient for file downloads: a GET is built from the URL, and its answer is routed
 * to the listener, a null response becoming a failed download with no content and any other
 * response going through CallbackDownloadHttpWrapper together with the context and the id.
 */
package org.renrero.gastepote;

import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

import android.content.Context;

/**
 * Downloads a file on its own thread; the listener gets its content one char per byte, or false
 * when nothing answered.
 */
public class AsyncDownloadHttpClient {

	/** typeDownload is Constants.DOWNLOADERS.DOWNLOAD_FILE, the only kind sent this way. */
	public static void sendDownloadRequestFile(URL url, final ResponseDownloadHttpListener listener, final Context context,
			final int id, int typeDownload) throws URISyntaxException {
		// url.toURI() can throw URISyntaxException here, on the caller's thread, before any
		// request thread starts.
		AsyncHttpClient.sendRequest(new HttpGet(url.toURI()), new ResponseHttpListener() {
			@Override
			public void onResponseReceived(HttpResponse response, int typeRequest) {
				if (response == null)
					listener.onDownloadFileReceived(false, id, null);
				else
					new CallbackDownloadHttpWrapper(listener).setResponseFile(response, context, id);
			}
		}, typeDownload);
	}
}
