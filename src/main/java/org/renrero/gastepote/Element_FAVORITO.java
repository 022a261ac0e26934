/*
 * Holder for a saved local: its ids, name and address, the date it was added as a yyyymmdd int,
 * and an optional image. Every field has both a getter and a setter.
 */
package org.renrero.gastepote;

import android.graphics.Bitmap;

/**
 * A local saved in FavoritosDB; the date it was added is yyyymmdd.
 */
public class Element_FAVORITO {
	private int m_idTaberna;
	private String m_idProvincia;
	private int m_idMunicipio;
	private String m_nameTaberna;
	private String m_addressTaberna;
	/**
	 * yyyymmdd kept as an int, so larger values are later dates.
	 */
	private int m_addDate;
	/**
	 * Stays null until an image is set.
	 */
	private Bitmap m_bitmap;

	public void setIdTaberna(int _value) {
		m_idTaberna = _value;
	}

	public int getIdTaberna() {
		return m_idTaberna;
	}

	public void setIdProvincia(String _value) {
		m_idProvincia = _value;
	}

	public String getIdProvincia() {
		return m_idProvincia;
	}

	public void setIdMunicipio(int _value) {
		m_idMunicipio = _value;
	}

	public int getIdMunicipio() {
		return m_idMunicipio;
	}

	public void setNameTaberna(String _value) {
		m_nameTaberna = _value;
	}

	public String getNameTaberna() {
		return m_nameTaberna;
	}

	public void setAddressTaberna(String _value) {
		m_addressTaberna = _value;
	}

	public String getAddressTaberna() {
		return m_addressTaberna;
	}

	public void setAddDate(int _value) {
		m_addDate = _value;
	}

	public int getAddDate() {
		return m_addDate;
	}

	public void setBitmap(Bitmap _value) {
		m_bitmap = _value;
	}

	public Bitmap getBitmap() {
		return m_bitmap;
	}
}
