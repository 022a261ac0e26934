/*
 * Holder for a route: its id, its day of the week and its description, each with a getter and a
 * setter.
 */
package org.renrero.gastepote;

/**
 * A pintxo-pote route and its day of the week (1 = Monday).
 */
public class Element_RUTAPPOTE {
	private int m_idRuta;
	/**
	 * Monday-first numbering, unlike java.util.Calendar, where Sunday is 1.
	 */
	private int m_diaSemana;
	private String m_description;

	public void setIdRuta(int _value) {
		m_idRuta = _value;
	}

	public int getIdRuta() {
		return m_idRuta;
	}

	public void setDiaSemana(int _value) {
		m_diaSemana = _value;
	}

	public int getDiaSemana() {
		return m_diaSemana;
	}

	public void setDescription(String _value) {
		m_description = _value;
	}

	public String getDescription() {
		return m_description;
	}
}
