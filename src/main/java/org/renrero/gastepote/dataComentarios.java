/*
 * A plain holder for one comment: its rating text, author name, date and time, all strings set one
 * at a time through setters. Every field except the name stays null until its setter runs.
 */
package org.renrero.gastepote;

/**
 * A comment of a rating as Valoraciones shows it; the name stays "" when none was given.
 */
public class dataComentarios {
	private String m_valoracion;
	private String m_name = "";
	private String m_fecha;
	private String m_time;

	public void setValoracion(String _value) {
		m_valoracion = _value;
	}

	public String getValoracion() {
		return m_valoracion;
	}

	public void setName(String _value) {
		m_name = _value;
	}

	public String getName() {
		return m_name;
	}

	public void setFecha(String _value) {
		m_fecha = _value;
	}

	public String getFecha() {
		return m_fecha;
	}

	public void setTime(String _value) {
		m_time = _value;
	}

	public String getTime() {
		return m_time;
	}
}
