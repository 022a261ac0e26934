/*
 * Callback for a finished image download; the id matches the request it answers.
 */
package org.renrero.gastepote;

import android.graphics.Bitmap;

/**
 * Receives a downloaded image (called on the downloading thread).
 */
public interface DownloaderImagesListener {
	public void onResponseDownloadedBitmap(boolean okDownload, int id, Bitmap bmp);
}
