/*
 * Takes the result of a file or image download, turns it into a String or a Bitmap, and reports it
 * to a ResponseDownloadHttpListener. Each setter first resets the shared fields (downloaded, id,
 * typeDownload and the payload), then fills them from its input, then calls the listener directly
 * on the calling thread. run() repeats that call from the stored fields and picks the file or
 * bitmap callback by typeDownload, so the wrapper can also be posted as a Runnable. run() always
 * reports whatever the most recent setter stored.
 */
package org.renrero.gastepote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.BufferedHttpEntity;

/**
 * 
 * Este wrapper se encarga de devolver la información al hilo de ejecución principal del SO.
 *
 *
 */
public class CallbackDownloadHttpWrapper implements Runnable
{
	// Listener que se debe implementar para recoger la información recibida.
	private ResponseDownloadHttpListener callbackActivity;
    // Información de tipos.
    private static final int FILE_DOWNLOAD = 0;
    /**
     * run() compares typeDownload with this value and FILE_DOWNLOAD; both equal the values in
     * Constants.DOWNLOADERS.
     */
    private static final int BITMAP_DOWNLOAD = 1;
    // Respuesta recibida en forma de CADENA
	private String strContentFile = null;
	/**
	 * Set to null at the start of each bitmap setter, and stays null unless a decode or the
	 * supplied bitmap gives one.
	 */
	private Bitmap bmpFileDownloaded;
	/**
	 * An identifier chosen by the caller and echoed back to the listener so it can match the
	 * result to its request.
	 */
	private int id;
	/**
	 * true only after the whole file was read, or when the bitmap is non-null.
	 */
	private boolean downloaded;
	/**
	 * Defaults to 0, which is FILE_DOWNLOAD, so calling run() before any setter reports the file
	 * callback with null content.
	 */
	private int typeDownload;
	/**
	 * Passed through to the bitmap callback, and also asked by setResponseBitmap whether the image
	 * may go into the database cache.
	 */
	ImagesToDownload imgToDownload = null;
	/**
	 * 
	 * Contructor del objeto con los parámetros.
	 * 
	 * @param callbackActivity - Clase que implementa ResponseDownloadHttpListener
	 * 
	 */
	public CallbackDownloadHttpWrapper(ResponseDownloadHttpListener callbackActivity)
	{
		this.callbackActivity = callbackActivity;
	}

	/**
	 * 
	 * Método que será ejecutado por el HILO GUI de Android.
	 * A través de él se ejecutará el método de la clase principal ResponseDownloadHttpListener.
	 * 
	 */
	public void run()
    {
        // Decidiremos cuál es el método a ejecutar en el hilo GUI.
        if (typeDownload == FILE_DOWNLOAD)
            callbackActivity.onDownloadFileReceived(downloaded, id, strContentFile);
        
        else if (typeDownload == BITMAP_DOWNLOAD)
            callbackActivity.onDownloadBitmapReceived(downloaded, id, bmpFileDownloaded, imgToDownload);
    }

	/**
	 * Reads the whole entity one byte at a time and casts each byte to a char, so every byte
	 * becomes one char in the range 0-255. ASCII text comes through unchanged, but a two-byte
	 * UTF-8 letter becomes two chars. The status code is only logged, so any status is read and
	 * delivered with downloaded true.
	 */
	public void setResponseFile(HttpResponse _response, Context cnxt, int id)
	{
		// Set to false first, so a read that fails partway leaves it false.
		downloaded = false;
        this.id = id;
        typeDownload = FILE_DOWNLOAD;
		try {
			// Se está recibiendo algo.
			Utils.WriteLogCat(Constants.TAG.HTTP_DOWNLOAD, "CallbackDownloadHttpWrapper::setResponseFile() - Received Id: " + String.valueOf(id) + " CodeResponse: " + String.valueOf(_response.getStatusLine().getStatusCode()));
			StringBuilder stringBuilder = new StringBuilder();
			HttpEntity entity = _response.getEntity();
			InputStream stream = entity.getContent();
			int b;

			// read() returns -1 at the end of the stream and 0-255 for every other byte.
			while ((b = stream.read()) != -1) 
				stringBuilder.append((char) b);
			stream.close();
                
	        strContentFile = stringBuilder.toString();
                
	        downloaded = true;

	        // Ejecutamos el método correspondiente
	        callbackActivity.onDownloadFileReceived(downloaded, id, strContentFile);

		} catch (FileNotFoundException e) {
			// On these failures the listener is not called; only the log records the error.
			downloaded = false;
			Utils.WriteLogCat(Constants.TAG.HTTP_DOWNLOAD, "CallbackDownloadHttpWrapper::setResponseFile() - FileNotFoundException: " + e.getMessage() );
		} catch (IOException e) {

			Utils.WriteLogCat(Constants.TAG.HTTP_DOWNLOAD, "CallbackDownloadHttpWrapper::setResponseFile() - IOException: " + e.getMessage() );
			downloaded = false;
		}
	}

	/**
	 * Decodes the body into a Bitmap when the status is 200 or 0, and stores it in the database
	 * when the ImagesToDownload allows it. It always calls the bitmap listener at the end; on any
	 * failure that call carries downloaded false and a null bitmap.
	 */
	public void setResponseBitmap(HttpResponse _response, Context cnxt, int id, ImagesToDownload imgToDownload)
	{
        downloaded = false;
        this.id = id;
        bmpFileDownloaded = null;
        typeDownload = BITMAP_DOWNLOAD;
        this.imgToDownload = imgToDownload;

        try {
            // Se está recibiendo algo.
            Utils.WriteLogCat(Constants.TAG.HTTP_DOWNLOAD, "CallbackDownloadHttpWrapper::setResponseBitmap() - Received Id: " + String.valueOf(id));
            
            // Creamos la estructura BitMap-Options
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Comprobar que se reciben datos válidos.
            int codeResponse = _response.getStatusLine().getStatusCode();
            // Any other code, such as 404, skips decoding and leaves bmpFileDownloaded null.
            if((codeResponse == 0) ||(codeResponse == 200)) {
                // BufferedHttpEntity loads the whole body before decoding, so decodeStream reads
                // from complete, repeatable content.
                BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(_response.getEntity());
                InputStream is = bufHttpEntity.getContent();
                // decodeStream returns null instead of throwing when the bytes are not an image it
                // can decode, which is why the result is checked below.
                bmpFileDownloaded = BitmapFactory.decodeStream(is, null, opts);
                if (bmpFileDownloaded != null) {
                    downloaded = true;
                    // The image is saved under the same id, and only when the ImagesToDownload
                    // says it can be cached.
                    if(imgToDownload.IsPosibleImageInCache())
                        Utils.SaveVistaInDB(imgToDownload.GetCacheableDbImages(), id, bmpFileDownloaded);
                }
            }
            else
                Utils.WriteLogCat(Constants.TAG.HTTP_DOWNLOAD, "CallbackDownloadHttpWrapper::setResponseBitmap() - ResponseCode Error: " + String.valueOf(codeResponse));

        } catch (IOException e)
        {
            Utils.WriteLogCat(Constants.TAG.HTTP_DOWNLOAD, "CallbackDownloadHttpWrapper::setResponseBitmap() - IOException: " + e.getMessage() );
        } catch (Exception e)
        {
            // This catch-all also covers runtime failures, such as one during the database save,
            // so the listener call below is always reached.
            Utils.WriteLogCat(Constants.TAG.HTTP_DOWNLOAD, "CallbackDownloadHttpWrapper::setResponseBitmap() - Exception: " + e.getMessage() );
        }

        // Ejecutamos el método correspondiente
        callbackActivity.onDownloadBitmapReceived(downloaded, this.id, bmpFileDownloaded, imgToDownload);
    }

    /**
     * Reports a Bitmap the caller already has through the same listener path as a download. A null
     * bitmap is reported with downloaded false.
     */
    public void setBitmap(Bitmap bmpImage, Context cnxt, int id, ImagesToDownload imgToDownload)
    {
        downloaded = false;
        this.id = id;
        bmpFileDownloaded = null;
        typeDownload = BITMAP_DOWNLOAD;
        this.imgToDownload = imgToDownload;

        try {
            // Se está recibiendo algo.
            Utils.WriteLogCat(Constants.TAG.HTTP_DOWNLOAD, "CallbackDownloadHttpWrapper::setBitmap() - Received Id: " + String.valueOf(id));

            bmpFileDownloaded = bmpImage;
            if (bmpFileDownloaded != null)
                downloaded = true;

        } catch (Exception e)
        {
            Utils.WriteLogCat(Constants.TAG.HTTP_DOWNLOAD, "CallbackDownloadHttpWrapper::setBitmap() - Exception: " + e.getMessage() );
        }

        // Ejecutamos el método correspondiente
        callbackActivity.onDownloadBitmapReceived(downloaded, this.id, bmpFileDownloaded, imgToDownload);
    }

}
