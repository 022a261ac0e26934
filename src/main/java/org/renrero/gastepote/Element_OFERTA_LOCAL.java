/*
 * Holder for one offer read from the XML: the taberna it belongs to, an image number, a name, five
 * description lines, the old and new price as text, whether booking is needed along with the phone
 * to book, and the downloaded bitmap. The text fields start as empty strings, so their getters
 * return non-null values until a setter stores null.
 */
package org.renrero.gastepote;

import android.graphics.Bitmap;

/**
 * An offer of a local as ofertas_gpote.xml gives it; prices are integer cents as text.
 */
public class Element_OFERTA_LOCAL {
	private int m_tabernaId;
	private int m_img;
	private String m_nameOferta = "";
	/**
	 * Fixed at five slots; an index outside 0 to 4 throws ArrayIndexOutOfBoundsException in both
	 * the setter and the getter.
	 */
	private String[] m_descriptionOferta = {"", "", "", "", ""};
	private String m_precioAntesOferta = "";
	private String m_precioOferta = "";
	/**
	 * Set but never read back through a getter here.
	 */
	private boolean m_reservaNecesaria;
	private String m_telefonoReserva = "";
	/**
	 * Stays null until an image is set.
	 */
	private Bitmap m_bitmap;

	public void setTabernaId(int _value) {
		m_tabernaId = _value;
	}

	public int getTabernaId() {
		return m_tabernaId;
	}

	public void setImg(int _value) {
		m_img = _value;
	}

	public int getImg() {
		return m_img;
	}

	public void setNameOferta(String _value) {
		m_nameOferta = _value;
	}

	public String getNameOferta() {
		return m_nameOferta;
	}

	/** _index goes from 0 to 4. */
	public void setDescriptionOferta(String _value, int _index) {
		m_descriptionOferta[_index] = _value;
	}

	public String getDescriptionOferta(int _index) {
		return m_descriptionOferta[_index];
	}

	public void setPrecioAntesOferta(String _value) {
		m_precioAntesOferta = _value;
	}

	public String getPrecioAntesOferta() {
		return m_precioAntesOferta;
	}

	public void setPrecioOferta(String _value) {
		m_precioOferta = _value;
	}

	public String getPrecioOferta() {
		return m_precioOferta;
	}

	public void setReservaNecesaria(boolean _value) {
		m_reservaNecesaria = _value;
	}

	public void setTelefonoReserva(String _value) {
		m_telefonoReserva = _value;
	}

	public String getTelefonoReserva() {
		return m_telefonoReserva;
	}

	public void setBitmap(Bitmap _value) {
		m_bitmap = _value;
	}

	public Bitmap getBitmap() {
		return m_bitmap;
	}
}
