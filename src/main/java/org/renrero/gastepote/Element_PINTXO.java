/*
 * Holder for a pintxo: its taberna, name, description, price, image number and loaded bitmap. The
 * price is an int that can be set but not read back here, and the bitmap stays null until it is
 * set.
 */
package org.renrero.gastepote;

import android.graphics.Bitmap;

/**
 * A pintxo of pintxos_ppote.xml and its image.
 */
public class Element_PINTXO {
	private int m_idTaberna;
	private String m_namePintxo;
	private String m_descriptionPintxo;
	private int m_precio;
	private int m_img;
	private Bitmap m_bitmap;

	public void setIdTaberna(int _value) {
		m_idTaberna = _value;
	}

	public int getIdTaberna() {
		return m_idTaberna;
	}

	public void setNamePintxo(String _value) {
		m_namePintxo = _value;
	}

	public String getNamePintxo() {
		return m_namePintxo;
	}

	public void setDescriptionPintxo(String _value) {
		m_descriptionPintxo = _value;
	}

	public String getDescriptionPintxo() {
		return m_descriptionPintxo;
	}

	public void setPrecio(int _value) {
		m_precio = _value;
	}

	public void setImg(int _value) {
		m_img = _value;
	}

	public int getImg() {
		return m_img;
	}

	public void setBitmap(Bitmap _value) {
		m_bitmap = _value;
	}

	public Bitmap getBitmap() {
		return m_bitmap;
	}
}
