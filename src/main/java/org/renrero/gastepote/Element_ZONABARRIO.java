/*
 * Holder for a zone: its own id, the id of the municipio it belongs to and a description, each
 * with a getter and a setter.
 */
package org.renrero.gastepote;

/**
 * A zone or quarter of a municipio.
 */
public class Element_ZONABARRIO {
	private int m_idZona;
	private int m_idMunicipio;
	private String m_description;

	public void setIdZona(int _value) {
		m_idZona = _value;
	}

	public int getIdZona() {
		return m_idZona;
	}

	public void setIdMunicipio(int _value) {
		m_idMunicipio = _value;
	}

	public int getIdMunicipio() {
		return m_idMunicipio;
	}

	public void setDescription(String _value) {
		m_description = _value;
	}

	public String getDescription() {
		return m_description;
	}
}
