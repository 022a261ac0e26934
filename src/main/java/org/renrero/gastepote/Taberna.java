/*
 * Holds the data of one establishment as a plain mutable bean. It keeps text fields such as name,
 * direction, dias, latitud and longitud, int codes such as zone, categoria and municipio, two long
 * values (tipocomida, tipolocal), a double valoracion and an optional Bitmap. Callers construct an
 * instance and fill it field by field through its accessors, which do no validation. Beyond Java's
 * zero, null and false defaults, positionOriginal starts at -1 and two setters trim their input.
 */
package org.renrero.gastepote;

import android.graphics.Bitmap;

public class Taberna {
	private String	name;
	private String	direction;
	private String	dias;
	private String	otrosdias;
	private int 	zone;
	private int		ID;	
	/**
	 * Coordinates are kept as String, not parsed, so getters return exactly the text that was set.
	 */
	private String	latitud;
	private String	longitud;
	private boolean	publicidad;
	private int		publiDisponible;
	private int		categoria;
	private int		municipio;
	private int		positionOriginal;
	private String  	postalcode;
	private String	provincia;
	private String	mailaddress;
	private String	webaddress;
	private String	phonenumber;
	private String	rutaPPote;
	private String	precioPPote;
	private String	especialidad;
	/**
	 * The Bitmap is held by reference; setBitmap stores the given object as is.
	 */
	private Bitmap	bmpImageTaberna;
	private long	tipocomida;
	private long	tipolocal;
	private double		valoracion;
	private String  periodosInfo;
	
	public Taberna(){
		
		// Starts at -1 instead of Java's default 0, so getPositionOriginal returning -1 means
		// setPositionOriginal was never called, unless -1 was set explicitly.
		positionOriginal=-1;
	}
	
	public String getName(){ return name; }
	
	public void setName(String _name){ name = _name; }
	
	public String getDirection(){ return direction; }
	
	public void setDirection(String _direction){ direction = _direction; }

	public String getDias(){ return dias; }
	
	public void setDias(String _dias){ dias = _dias; }

	public String getOtrosDias(){ return otrosdias; }
	
	public void setOtrosDias(String _otrosdias){ otrosdias = _otrosdias; }

	public int getZone(){ return zone; }
	
	public void setZone(int _zone){ zone = _zone; }

	public int getID(){ return ID; }
	
	public void setID(int _id){ ID = _id; }
	
	public String getLatitude(){ return latitud; }
	
	public void setLatitude(String _latitude){ latitud = _latitude; }
	
	public String getLongitud(){ return longitud; }
	
	public void setLongitud(String _longitud){ longitud = _longitud; }

	/**
	 * getPublididad is the getter paired with setPublicidad; callers must use this spelling.
	 */
	public boolean getPublididad(){ return publicidad; }
	
	public void setPublicidad(boolean _publicidad){ publicidad = _publicidad; }
	
	public int getPubliDisponible(){ return publiDisponible; }
	
	public void setPubliDisponible(int _publiDispo){ publiDisponible = _publiDispo; }
	
	public int getCategoria(){ return categoria; }
	
	public void setCategoria(int _categoria){ categoria = _categoria; }
	
	public String getPostalCode(){ return postalcode; }
	
	public void setPostalCode(String _postalCode){ postalcode = _postalCode; }
	
	public String getProvincia(){ return provincia; }

	public void setEspecialidad(String _especialidad)
	{		
		especialidad = _especialidad;
	}

	public String getEspecialidad(){ return especialidad; }
	
	public void setProvincia(String _provincia){ provincia = _provincia; }
	
	public String getMailAddress(){ return mailaddress; }
	
	public void setMailAddress(String _mailAddress){ mailaddress = _mailAddress; }
	
	public String getWebAddress(){ return webaddress; }
	
	public void setWebAddress(String _webAddress){ webaddress = _webAddress; }
	
	public String getPhoneNumber() { return phonenumber; }
	
	public void setPhoneNumber(String _phoneNumber){ phonenumber = _phoneNumber; }
	
	public String getRutaPPote(){ return rutaPPote; }
	
	/**
	 * Trims surrounding whitespace before storing, so a null argument throws NullPointerException,
	 * while the other String setters store null as is.
	 */
	public void setRutaPPote(String _rutaPPote){ rutaPPote = _rutaPPote.trim(); }
	
	public String getPrecioPPote(){ return precioPPote; }
	
	/**
	 * Same trimming as setRutaPPote, so the stored text never has leading or trailing whitespace.
	 */
	public void setPrecioPPote(String _precioPPote){ precioPPote = _precioPPote.trim(); }
	
	public Bitmap getBitmap(){ return bmpImageTaberna; }
	
	public void setBitmap(Bitmap _bmpImage){ bmpImageTaberna = _bmpImage; }
	
	public int getPositionOriginal(){ return positionOriginal; }
	
	public void setPositionOriginal(int _positionOriginal){ positionOriginal = _positionOriginal; }

	public void setTipoComida(long _tipocomida) { tipocomida = _tipocomida; } 
	
	public long getTipoComida(){ return tipocomida; }
	
	public void setTipoLocal(long _tipolocal) { tipolocal = _tipolocal; }
	
	public long getTipoLocal() { return tipolocal; }
	
	public double getValoracion(){ return valoracion; }
	
	public void setValoracion(double _valoracion){ valoracion = _valoracion; }
	
	public int getMunicipio(){ return municipio; }
	
	public void setMunicipio(int _municipio){ municipio = _municipio; }
	
	public String getPeriodosInfo(){ return periodosInfo; }
	
	public void setPeriodosInfo(String _periodos){ periodosInfo=_periodos; } 
}
