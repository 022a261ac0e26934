/*
 * Holds application-wide state as static fields, so every activity in the process reads and writes
 * the same values without passing them between screens. The catalogue and result lists start as
 * null and are only filled by other classes; several of them are paired with a province code, and
 * sometimes a municipality code, kept next to them.
 */
package org.renrero.gastepote;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class GlobalVars 
{
   //Para el reported de las imágenes, es decir si no tenemos acceso a SD o no estamos montados como USB...
   public static final boolean              SdCardAllowed             = false;
   /**
    * Shared list of image requests awaiting download, common to every caller in the process.
    */
   public static ArrayList <ImagesToDownload> imagesPending              = new ArrayList<ImagesToDownload>();

   //Si es la primera ejecución, o no hay provincia declarada...
   public static String                     g_CodeProvinciaEventos    = "00";
   public static int                        g_CodeMunicipioEventos    = 0;
   //Listas y datos compartidos por toda la aplicación...
   public static List <Element_PROVINCIA>         g_lstProvincias = null; //Provincias...
   public static List <Element_MUNICIPIO>         g_lstMunicipios = null;
   public static List <Element_ZONABARRIO>        g_lstZonasBarrios = null;
   public static List <Element_TIPOLOCAL>	      g_lstTipoLocales = null;
   public static List <Element_TIPOEVENTO>        g_lstTipoEventos = null;
   public static List <Element_TIPOCOMIDA>        g_lstTipoComidas = null;
   public static List <Element_COMIDARAPIDA>      g_lstComidaRapida = null;
   public static List <String >                   g_lstCoderedEvents = null;
   public static String                           g_codeProvinciaCoderedEvents = "00";
   public static int                              g_CodeMunicipioCoderedEvents = 0;
   public static String                           g_MunicipiosFromProvincia = "00";
   public static List <Element_EVENTO>            g_lstEventosProvincia = null;
   public static String                           g_CodeProvinciaOfertasGastePOTE = "00";
   public static List <Element_OFERTA_GASTEPOTE>  g_lstOfertasGastePOTEProvincia = null;
   public static String                           g_provinciaRutasPPote = "00";
   public static int                              g_municipioRutasPPote = 0;
   public static List <Element_RUTAPPOTE>         g_lstRutasPPote = null;
   public static List <Element_PINTXO>            g_lstPintxosPPote = null;
   public static String                           g_provinciaPintxos = "00";
   /**
    * Starts at -1, unlike the other municipality fields here, which start at 0.
    */
   public static int                              g_municipioPintxos = -1;
   public static List <Element_TIPO_OFERTA_LOCAL> g_lstOfertasLocales = null;
   public static String                           g_provinciaOfertasLocales = "00";
   
   //Actividad general exclusivamente para el tema de compartir...
   public static Activity                         g_activityCompartir = null;

}
