/*
 * Holder for a local type; the value and the description can be read back, while the id can only
 * be set.
 */
package org.renrero.gastepote;

/**
 * A type of local; its value is a bit of Taberna.getTipoLocal().
 */
public class Element_TIPOLOCAL {
	private int m_idType;
	private int m_valueType;
	private String m_description;

	public void setIdType(int _value) {
		m_idType = _value;
	}

	public void setValueType(int _value) {
		m_valueType = _value;
	}

	public int getValueType() {
		return m_valueType;
	}

	public void setDescription(String _value) {
		m_description = _value;
	}

	public String getDescription() {
		return m_description;
	}
}
