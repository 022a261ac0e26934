/*
 * Shares a screenshot of another activity, then closes itself. onCreate takes the activity held in
 * GlobalVars.g_activityCompartir and captures its content view into a Bitmap. It then inserts that
 * bitmap into the device's image store and starts a share chooser for it from that stored
 * activity. This activity shows nothing of its own. The global must be set before this activity
 * starts, otherwise nothing is shared.
 */
package org.renrero.gastepote;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import java.util.List;

public class ComparteScreen extends Activity {
	
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		Boolean bProgress = true;
		Bitmap bmp = null;

		if(GlobalVars.g_activityCompartir == null)
			bProgress = false;
		
		if(bProgress) {
			bmp = ObtainScreen();
			
			if(bmp == null)
				bProgress = false;
		}
		
		if(bProgress)
			ShareScreen(bmp);
		// finish() runs on every path, so this activity never stays on screen.
		finish();
	}
	
	/**
	 * Returns null when the content view is not found, and onCreate then skips sharing.
	 */
	private Bitmap ObtainScreen() {
	    // Obtenemos la vista principal
	    Bitmap bitmap = null;
		View mainView = GlobalVars.g_activityCompartir.getWindow().getDecorView().findViewById(android.R.id.content);
		
		if(mainView != null) {
			// Permitimos que la vista se almacene en cache.
		    mainView.setDrawingCacheEnabled(true);
		    // Creamos el bitmap, obteniendo su cache
		    bitmap = Bitmap.createBitmap(mainView.getDrawingCache());
		    // Nulamos el caché para no consumir memoria.
		    mainView.setDrawingCacheEnabled(false);
		}
		
	    return bitmap;
	}
	
	/**
	 * Returns whether a matching share target was found. Once the image is stored, though, the
	 * chooser is started either way, and onCreate ignores the return value.
	 */
	private Boolean ShareScreen(Bitmap bmpToSend) {
	    // Devolveremos si existe en el OS alguna actividad compatible capaz de manejar una imagen.
	    Boolean bValRet = false;

	    // Creamos la intención
	    Intent share = new Intent(Intent.ACTION_SEND);

	    // Especificamos el tipo de la imagen.
	    share.setType("image/jpeg");

	    // Indicamos el objeto que se pretende enviar: la imagen guardada en la galería, por su Uri.
	    String strUri = MediaStore.Images.Media.insertImage(getContentResolver(), bmpToSend, "Compartir", null);
	    // insertImage returns null when the image could not be stored; in that case no chooser is
	    // shown.
	    if (strUri == null)
	    	return bValRet;
	    Uri uriImage = Uri.parse(strUri);
	    share.putExtra(Intent.EXTRA_STREAM, uriImage);

	    // Existe una actividad capaz de realizar la gestión de la imagen? Si hay alguna API que trate este flujo.
	    List<ResolveInfo> resInfo = GlobalVars.g_activityCompartir.getPackageManager().queryIntentActivities(share, PackageManager.GET_RESOLVED_FILTER);

	    // Si existe alguna App instalada en dispositivo que tenga como acción manejar una imagen.
	    if (!resInfo.isEmpty()){
	        // The first resolver whose filter declares image/jpeg wins. setPackage then pins the
	        // intent to that app's package, so the chooser offers only that app.
	        for (ResolveInfo info : resInfo) {
	            if (info.filter != null && info.filter.hasDataType("image/jpeg")) {
	                // Existe alguna actividad manejadora compatible.
	                bValRet = true;
	                share.putExtra(Intent.EXTRA_SUBJECT,  "subject");
	                share.putExtra(Intent.EXTRA_TEXT,     "your text");
	                share.putExtra(Intent.EXTRA_STREAM, uriImage);
	                share.setPackage(info.activityInfo.packageName);
	                break;
	            }
	        }
	    }
	    
	    // Started from the stored activity rather than from this one, which finishes right after.
	    GlobalVars.g_activityCompartir.startActivity(Intent.createChooser(share, "Selecciona"));
	    return bValRet;
	}
}
