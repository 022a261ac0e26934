/*
 * Download callbacks: each one reports success and a pending-callback count, plus either the URL
 * or the bitmap with its request.
 */
package org.renrero.gastepote;

import android.graphics.Bitmap;

public interface ResponseDownloadHttpListener {
	public void onDownloadFileReceived(boolean _resultDownload, int _contCallBacksPending, String _strUrl);
	public void onDownloadBitmapReceived(boolean _resultDownload, int _contCallBacksPending, Bitmap _bmpDownloaded, ImagesToDownload _paramsDownload);
}
