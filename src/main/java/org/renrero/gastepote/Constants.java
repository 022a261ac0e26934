/*
 * Groups the app's shared constants as nested interfaces, reached as Constants.GROUP.NAME. They
 * cover log tags, request and download type codes, table and column names, menu, activity and
 * positioning codes, screen density and size codes, and province codes. They also hold the codes,
 * bit flags, type strings and titles for advertising sections. Fields in an interface are
 * implicitly public static final, so each value is a compile-time constant copied into the classes
 * that use it, and changing one means rebuilding those classes. Several groups reuse the same
 * numbers, so a value alone does not show which group it belongs to.
 */
package org.renrero.gastepote;

// Aquí iremos agrupando todas los estados en los que se va produciendo la aplicación:
public interface Constants {	
	/**
	 * Same value as PROVINCIAS.VITORIA.
	 */
	public final String PROVINCIA = "01";
	public interface JSON_TYPE   {public final int JSON_DATA_VALORACIONES = 1;}
	/**
	 * Same string as the package name.
	 */
	public interface APPLICATION {public final String APP_SHARED_PREFS = "org.renrero.gastepote";}
	public interface EVENTS      {public final int    EVT_ONCALENDAR_CLICK = 1;}
	public interface DATABASES   {public final String DB_FAVORITOS = "UserPreferences";}
	/**
	 * Tags passed to Utils.WriteLogCat; they all start with GPOTE, so one log filter catches them
	 * all.
	 */
	public interface TAG		 {
									public final String HTTP_DOWNLOAD 		 = "GPOTE_HTTP";
									public final String HTTP_DOWNLOAD_PUBLI  = "GPOTE_HTTP_PUBLI";
									public final String JSON_FROM_XML 		 = "GPOTE_JSON_FROM_XML";
	}
	/**
	 * The states start at 1, so an int field left at its default of 0 matches none of them.
	 */
	public interface STATUS_APP	 {
									public final int OBTAINING_POSITION			= 1;
									public final int OBTAINING_INITIAL_DATA		= 2;
									public final int DOWNLOADED_INITIAL_DATA	= 3;
	}
	
	/**
	 * NAME is the table name and the other fields are column names; here each column string
	 * matches its field name.
	 */
	public interface ZONES_TABLE {
									public final String NAME         = "ZONAS";
									public final String zoneId		 = "zoneId";
									public final String zoneDescr	 = "zoneDescr";
	}
	
	/**
	 * Two column strings differ from their field names: tabernaLocLat is stored as
	 * locationLatitude and tabernaLocLon as locationLongitude. Queries get the right column only
	 * through these constants.
	 */
	public interface TABERNAS_TABLE {
									public final String NAME          = "TABERNAS";
									public final String tabernaId	  = "tabernaId";
									public final String tabernaDirec  = "tabernaDirec";
									public final String tabernaLocLat = "locationLatitude";
									public final String tabernaLocLon = "locationLongitude";
									public final String tabernaZone	  = "tabernaZone";
									public final String tabernaDias   = "tabernaDias";
									public final String tabernaNombre = "tabernaNombre";
	}
	
	/**
	 * These travel through AsynchronousHttpSender and CallbackHttpWrapper as typeRequest. The
	 * values are not contiguous (1, 2, 5, 999, 9999), and OFERTAS_LOCALES shares 9999 with
	 * PUBLICIDAD.ID_PUBLICIDAD.
	 */
	public interface REQUEST_TYPE {
									public final int QUERY_TABERNAS  = 1;
									public final int COUNTER_FILES   = 2;
									public final int RESPONSE_STRING = 5;
									public final int OFERTAS_LOCALES = 9999;
									public final int PINTXOS_FROM_TABERNAS = 999;
	}
	
	public interface TIPO_DESCARGA {
									public final int TODO_EXCEPTO_FOTOS = 0;
									public final int SOLO_FOTOS         = 1;
	}
	
	/**
	 * Same values as the private FILE_DOWNLOAD and BITMAP_DOWNLOAD constants in
	 * CallbackDownloadHttpWrapper.
	 */
	public interface DOWNLOADERS {
									public final int DOWNLOAD_FILE   = 0;
									public final int DOWNLOAD_BITMAP = 1;
	}
	
	public interface ACTIVITIES {
									public final int CRITERIA  	   = 1;
									public final int ZONAS	   	   = 2;
									public final int DIAS      	   = 3;
									public final int PUBLICIDAD    = 4;
	}
	
	/**
	 * Nine codes from 1 to 9 with no gaps.
	 */
	public interface OPTIONS_MENU {
									public final int SHOW_BARES        = 1;
									public final int SHOW_RESTAURANTES = 2;
									public final int SHOW_HOTELES      = 3;
									public final int SHOW_OFERTAS      = 4;
									public final int SHOW_EVENTS       = 5;
									public final int SHOW_TAPAS        = 6;
									public final int SHOW_MAPAS        = 7;
									public final int UBICACION         = 8;
									public final int INFO_GASTEPOTE    = 9;
	}
	
	public interface IMGS_DOWNLOAD  {
									public final int ID_HEADER_GPOTE     = 1001;
									public final int ID_BACKGROUND_GPOTE = 1002;
	}
	
	public interface POSITIONING_ACTION {
									/**
									 * 0xFFFFFFFF as an int is -1, so it lies below every real
									 * action; those start at 0.
									 */
									public final int NOT_ACTION                 = 0xFFFFFFFF;
									public final int SEARCH_SELECTED_PROVINCIA  = 0;
									public final int SEARCH_LOCATION_PROVINCIA 	= 1;
									public final int SEARCH_LOCATION_MUNICIPIO 	= 2;
									public final int SEARCH_LOCATION_PROXIMOS	= 3;
	}
	
	/**
	 * Uses the same numbers 0-3 as POSITIONING_ACTION, so a mode and an action can compare equal
	 * even though they belong to separate groups.
	 */
	public interface POSITIONING_MODE {
									public final int SEARCH_ACTUAL_POSITIONING  = 0;
									public final int FIX_IN_LAST_LOCATION_PROV	= 1;
									public final int FIX_IN_LAST_LOCATION_MUNI	= 2;
									public final int SEARCH_PROX_LOCALS			= 3;
	}
	
	/**
	 * These are the app's own codes, not Android's density values, and they are not ordered by
	 * density: HIGH is 1, LOW is 3 and EXTRAHIGH is 4. Comparing them with < or > does not rank
	 * densities.
	 */
	public interface SCREENDENSITY {
									public final int UNKNOWN      = 0;
									public final int HIGH         = 1;
									public final int MEDIUM       = 2;
									public final int LOW          = 3;
									public final int EXTRAHIGH    = 4;
	}
	
	/**
	 * Unlike SCREENDENSITY, these reuse Android's Configuration.SCREENLAYOUT_SIZE values, so they
	 * compare directly with screenLayout masked by SCREENLAYOUT_SIZE_MASK. UNKNOWN is 0, the same
	 * as SCREENLAYOUT_SIZE_UNDEFINED.
	 */
	public interface SCREENSIZE	 {
									public final int UNKNOWN      = 0;
									public final int SMALL        = android.content.res.Configuration.SCREENLAYOUT_SIZE_SMALL;
									public final int NORMAL       = android.content.res.Configuration.SCREENLAYOUT_SIZE_NORMAL;
									public final int LARGE        = android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	public interface OFERTAS_TO_SHOW {
									public final int GASTEPOTE                   = 1;
									public final int DESCUENTO_LOCALES           = 2;
									public final int EMPRESAS                    = 3;
	}
	
	/**
	 * UN_DIA is 4, not 3, so the values do not form a continuous range.
	 */
	public interface EVTS_SELECTION {
									public final int TODOS  	= 0;
									public final int ACTUALES	= 1;
									public final int PASADOS	= 2;
									public final int UN_DIA		= 4;
	}
	
	public interface POSITIONING_DATA {
		 /**
		  * Kept as a string, so callers must parse it before doing any arithmetic with it.
		  */
		 public final String DISTANCE_NEAR_LOCALS = "0.5";
	}
	
	/**
	 * The two-digit codes are strings, so the leading zero of 01 survives.
	 */
	public interface PROVINCIAS {
									public final String VITORIA      = "01";
									public final String GRANADA      = "18";
									public final String SAN_SEBASTIAN= "20";
									public final String BILBAO       = "48";

	}
	
	public interface RUTAS_PPOTE {
									public final int ALL_ZONES_PPOTE = 99;
	}
	
	/**
	 * This group mixes several kinds of value: item codes (DATOS_PROPIOS to VALORACION), bit flags
	 * (the exist_ fields), type strings and display titles. The code and the flag for the same
	 * item differ; for example, HOTEL_PROMOCIONES is 7 while exist_HOTEL_PROMOCIONES is 0x40.
	 */
	public interface PUBLICIDAD {
									public final int ID_PUBLICIDAD                   = 9999;
									public final int NO_TIENE_DATOS_ASOCIADOS        = 0;
									/**
									 * Because NO_TIENE_DATOS_ASOCIADOS is 0, an int left at its
									 * default reads as no associated data, not as data still to
									 * fetch.
									 */
									public final int PENDIENTE_OBTENER_DATOS_ASOCIADOS = -1;
									// Valores para los datos asociados.
									public final int DATOS_PROPIOS			  = 1;
									public final int FOTOS					  = 2;
									public final int HOTEL_OFERTA			  = 3;
									public final int HOTEL_SERVICIOS		  = 4;
									public final int HOTEL_RESTAURANTE		  = 5;
									public final int HOTEL_PROMOCIONES		  = 7;
									public final int VALORACION				  = 10;
									// Valores de los datos asociados cuando son checks.
									public final int exist_DATOS_PROPIOS       = 0x00000001;
									public final int exist_FOTOS		 	   = 0x00000002;
									public final int exist_HOTEL_OFERTA        = 0x00000004;
									public final int exist_HOTEL_SERVICIOS     = 0x00000008;
									public final int exist_HOTEL_RESTATURANTE  = 0x00000010;
									public final int exist_HOTEL_PROMOCIONES   = 0x00000040;
									//
									// Tipos de Locales
									//
									public final int PINTXOS			      = 0;
									public final int MENUS					  = 3;
									public final int MENUDELDIA				  = 7;
									public final int NOVEDADES				  = 4;
									public final int RESTAURANTES		      = 5;
									public final int EVENTOS				  = 6;
									/**
									 * These flags share bits with the hotel flags above.
									 * exist_MENUS and exist_HOTEL_OFERTA are both 0x04,
									 * exist_NOVEDADES and exist_HOTEL_SERVICIOS are both 0x08,
									 * exist_RESTATURANTE and exist_HOTEL_RESTATURANTE are both
									 * 0x10, and exist_MENUDELDIA and exist_HOTEL_PROMOCIONES are
									 * both 0x40. A mask alone therefore does not say which member
									 * of a pair is meant.
									 */
									public final int exist_MENUS        	  = 0x00000004;
									public final int exist_NOVEDADES    	  = 0x00000008;
									public final int exist_EVENTOS		 	  = 0x00000020;
									public final int exist_RESTATURANTE	 	  = 0x00000010;
									public final int exist_COMIDARAPIDA	 	  = 0x00000080;
									public final int exist_CHUPITERIA	  	  = 0x00000400;
									public final int exist_HOTELES		  	  = 0x00000100;
									public final int exist_KEBABS		  	  = 0x00000200;
									public final int exist_MENUDELDIA		  = 0x00000040;
									/**
									 * Every type_ string except type_PINTXOS is the decimal form
									 * of an exist_ bit: "1" is 0x01, "4" is 0x04, "16" is 0x10,
									 * "32" is 0x20 and "64" is 0x40.
									 */
									public final String type_PINTXOS		  = "pintxos";
									public final String type_DATOS_PROPIOS    = "1";
									public final String type_FOTOS			  = "2";
									public final String type_HOTELES_OFERTA   = "4";
									public final String type_HOTELES_SERVICIOS= "8";
									public final String type_EVENTOS	      = "32";
									public final String type_HOTELES_PROMOCIONES = "64";
									public final String type_MENUS			  = "4";
									public final String type_MENUDELDIA		  = "64";
									public final String type_NOVEDADES		  = "8";
									public final String type_RESTAURANTES	  = "16";
									//
									// Titulo de cada pulsación.
									public final String string_MENU_DEL_DIA		 = "Menús del día";
									public final String string_DATOS_PROPIOS     = "Sobre nosotros";
									public final String string_FOTOS			 = "Las fotos";
									public final String string_HOTELES_OFERTA	 = "Oferta";
									public final String string_HOTELES_SERVICIOS = "Servicios";
									public final String string_EVENTOS	    	 = "Nuestros eventos";
									public final String string_HOTELES_PROMOCIONES = "Promociones";
									public final String string_MENUS	    	 = "Nuestra oferta";
									public final String string_NOVEDADES		 = "Otra Información y novedades";
									public final String string_RESTAURANTES		 = "Carta";
									public final String string_HOTEL_RESTAURANTE  = "Restaurante";
									public final String string_VALORACION		  = "Así nos valoran";
									//
									// Tipos de eventos de publicidad de cada evento.
									public final String DATA_TYPE_INDEX					 = "TIPO_DATO";
									public final String DATA_TYPE_EVENT                  = "TIPO_EVENTO";
									public final String EVENT_HTML_DATA_RECEIVED	     = "DATA_RECEIVED";
									public final String EVENT_IMAGE_RECEIVED			 = "IMAGE_RECEIVED";
									public final String EVENT_DATA_GROUP_FINALIZED		 = "DATA_GROUP_FINALIZED";
									public final String EVENT_ALL_GROUP_DATA_RECEIVED    = "ALL_DATA_RECEIVED";
									
	}
	
	/**
	 * HOTEL_1 to HOTEL_5 equal their own number, while the other kinds start at 10 and OTROS is
	 * 20, which leaves gaps in the range.
	 */
	public interface ALOJAMIENTO {
									public final int HOTEL_1          = 1;
									public final int HOTEL_2          = 2;
									public final int HOTEL_3          = 3;
									public final int HOTEL_4          = 4;
									public final int HOTEL_5          = 5;
									public final int HOSTALES         = 10;
									public final int ALBERGUES        = 11;
									public final int APARTAMENTOS     = 12;
									public final int ALQUILERES       = 13;
									public final int OTROS            = 20;
	}
}
