/*
 * Holder for an event type; the id and the description can be read back, while the value can only
 * be set.
 */
package org.renrero.gastepote;

/**
 * A type of event.
 */
public class Element_TIPOEVENTO {
	private int m_idType;
	private int m_valueType;
	private String m_description;

	public void setIdType(int _value) {
		m_idType = _value;
	}

	public int getIdType() {
		return m_idType;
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
