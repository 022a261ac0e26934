/*
 * Plain holder filled through setters; only the description can be read back, since the id and the
 * value have no getter here.
 */
package org.renrero.gastepote;

/**
 * A kind of fast food.
 */
public class Element_COMIDARAPIDA {
	private int m_idType;
	private int m_valueType;
	private String m_description;

	public void setIdType(int _value) {
		m_idType = _value;
	}

	public void setValueType(int _value) {
		m_valueType = _value;
	}

	public void setDescription(String _value) {
		m_description = _value;
	}

	public String getDescription() {
		return m_description;
	}
}
