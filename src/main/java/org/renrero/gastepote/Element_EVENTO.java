/*
 * Holder for one event of a local: its type, where it takes place (province code, municipio,
 * taberna), the dates it covers, its text and an int index. Every field has a getter except the
 * municipio, and all of them are filled through setters.
 */
package org.renrero.gastepote;

/**
 * An event of a local; the dates are yyyymmdd.
 */
public class Element_EVENTO {
	private int m_idType;
	private String m_codeProvincia;
	private int m_municipio;
	private int m_taberna;
	/**
	 * yyyymmdd as a long, so comparing two of these numbers gives the same order as comparing the
	 * dates.
	 */
	private long m_fechaFrom;
	private long m_fechaTo;
	private String m_description;
	private int m_indexHtml;

	public void setIdType(int _value) {
		m_idType = _value;
	}

	public int getIdType() {
		return m_idType;
	}

	public void setCodeProvincia(String _value) {
		m_codeProvincia = _value;
	}

	public String getCodeProvincia() {
		return m_codeProvincia;
	}

	public void setMunicipio(int _value) {
		m_municipio = _value;
	}

	public void setTaberna(int _value) {
		m_taberna = _value;
	}

	public int getTaberna() {
		return m_taberna;
	}

	public void setFechaFrom(long _value) {
		m_fechaFrom = _value;
	}

	public long getFechaFrom() {
		return m_fechaFrom;
	}

	public void setFechaTo(long _value) {
		m_fechaTo = _value;
	}

	public long getFechaTo() {
		return m_fechaTo;
	}

	public void setDescription(String _value) {
		m_description = _value;
	}

	public String getDescription() {
		return m_description;
	}

	public void setIndexHtml(int _value) {
		m_indexHtml = _value;
	}

	public int getIndexHtml() {
		return m_indexHtml;
	}
}
