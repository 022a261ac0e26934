/*
 * Callback for a finished file download, told apart by the id the caller gave.
 */
package org.renrero.gastepote;

/**
 * Receives a downloaded file, one char per byte (ISO-8859-1).
 */
public interface DownloaderFilesListener {
	public void onResponseDownloadedFile(boolean okDownload, int id, String strContentFile);
}
