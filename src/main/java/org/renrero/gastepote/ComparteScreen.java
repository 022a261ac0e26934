package org.renrero.gastepote;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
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
	}
	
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
	
	private Boolean ShareScreen(Bitmap bmpToSend) {
	    // Devolveremos si existe en el OS alguna actividad compatible capaz de manejar una imagen.
	    Boolean bValRet = false;

	    // Creamos la intención
	    Intent share = new Intent(Intent.ACTION_SEND);

	    // Especificamos el tipo de la imagen.
	    share.setType("image/jpeg");

	    // Indicamos el objeto que se pretende enviar
	    share.putExtra(Intent.EXTRA_STREAM, bmpToSend);

	    // Existe una actividad capaz de realizar la gestión de la imagen? Si hay alguna API que trate este flujo.
	    List<ResolveInfo> resInfo = GlobalVars.g_activityCompartir.getPackageManager().queryIntentActivities(share, 0);

	    // Si existe alguna App instalada en dispositivo que tenga como acción manejar una imagen.
	    if (!resInfo.isEmpty()){
	        for (ResolveInfo info : resInfo) {
	            if (info.activityInfo.packageName.toLowerCase().contains("image/jpeg") ||
	                    info.activityInfo.name.toLowerCase().contains("image/jpeg") ) {
	                // Existe alguna actividad manejadora compatible.
	                bValRet = true;
	                share.putExtra(Intent.EXTRA_SUBJECT,  "subject");
	                share.putExtra(Intent.EXTRA_TEXT,     "your text");
	                share.putExtra(Intent.EXTRA_STREAM, bmpToSend);
	                share.setPackage(info.activityInfo.packageName);
	                break;
	            }
	        }
	    }
	    
	    GlobalVars.g_activityCompartir.startActivity(Intent.createChooser(share, "Selecciona"));
	    return bValRet;
	}
}
