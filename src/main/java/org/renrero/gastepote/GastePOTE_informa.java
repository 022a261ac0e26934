/*
 * Shows either a province's news page or its events agenda in a WebView, chosen from the PROVINCIA
 * and TIPO_INFO extras of the launching intent. onCreate reads the extras, binds the WebView and
 * then hands both values to displayNews, which enables zoom and JavaScript, builds the page URL
 * from the province folder and loads it.
 */
package org.renrero.gastepote;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

public class GastePOTE_informa extends Activity 
{
   public WebView m_webNoticias;
   @Override
   public void onCreate(Bundle savedInstanceState) 
   {
      super.onCreate(savedInstanceState);
      //---------------------------------------------------------------
      //Eliminamos la barra de título, ya que tenemos una actionbar...
      //--------------------------------------------------------------- 

      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.noticias);
      String strProvincia = "";
      int nCodeInfo = 0;
      Bundle extrasBundle = getIntent().getExtras();
      if(extrasBundle!=null)
      {
         strProvincia = extrasBundle.getString("PROVINCIA"); 
         nCodeInfo = extrasBundle.getInt("TIPO_INFO"); //1 --> Noticias, otro valor --> Agenda
      } 
      m_webNoticias = (WebView)findViewById(R.id.webNoticias);
      displayNews(strProvincia,nCodeInfo);
   }
   private void displayNews(String _provincia, int _codeInfo)
   {
      String strUrl;
      if(m_webNoticias != null)
      {
         m_webNoticias.getSettings().setBuiltInZoomControls(true);
         m_webNoticias.getSettings().setSupportZoom(true);
         // TIPO_INFO 1 selects noticias.html; any other value, including the default 0 when no
         // extras arrive, selects agenda.html in the same province folder.
         if(_codeInfo == 1)
            strUrl = "http://www.news-host.example/downloads/noticias/" + _provincia.trim() + "/noticias" + ".html";
         else
            strUrl = "http://www.news-host.example/downloads/noticias/" + _provincia.trim() + "/agenda" + ".html";
         m_webNoticias.getSettings().setJavaScriptEnabled(true);
         m_webNoticias.loadUrl(strUrl);
      }
   }
}
