/*
 * Runs one background loop that takes images from GlobalVars.imagesPending in queue order. Each
 * image is handed to its requester's listener, either from the images database or from a download
 * made on the same thread. The loop polls every 100 ms while the queue is empty and ends after
 * Finalize, once the current image is done.
 */
package org.renrero.gastepote;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

import android.graphics.Bitmap;

/**
 * The image worker: until Finalize() it takes the images queued in GlobalVars.imagesPending one
 * by one, answers from the images cache when it holds them, and downloads the others.
 */
public class threadPoolFotosTabernas implements Runnable {
	/**
	 * volatile so the loop sees a Finalize call made from another thread.
	 */
	private volatile boolean m_running = false;

	public void start() {
		m_running = true;
		new Thread(this).start();
	}

	public void Finalize() {
		m_running = false;
	}

	@Override
	public void run() {
		while (m_running) {
			ImagesToDownload item = null;
			// The queue is shared with the code that adds images, so it is locked only to take an
			// item, never while the image loads.
			synchronized (GlobalVars.imagesPending) {
				if (!GlobalVars.imagesPending.isEmpty())
					item = GlobalVars.imagesPending.remove(0);
			}
			if (item == null) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
				continue;
			}
			obtainImage(item);
		}
	}

	private void obtainImage(final ImagesToDownload item) {
		final CallbackDownloadHttpWrapper wrapper = new CallbackDownloadHttpWrapper(item.getListenerDataAccess());
		Bitmap cached = item.IsPosibleImageInCache() ? Utils.ExistVistaInDB(item.GetCacheableDbImages(), item.getId()) : null;
		if (cached != null) {
			wrapper.setBitmap(cached, null, item.getId(), item);
			return;
		}
		// Downloaded on this thread, so the images arrive in the order they were asked for.
		new AsynchronousHttpSender(new HttpGet(item.getUrl()), null, new CallbackHttpWrapper(new ResponseHttpListener() {
			@Override
			public void onResponseReceived(HttpResponse response, int typeRequest) {
				wrapper.setResponseBitmap(response, null, item.getId(), item);
			}
		}), Constants.DOWNLOADERS.DOWNLOAD_BITMAP).run();
	}
}
