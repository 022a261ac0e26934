/*
 * Holder for an offer placed by province code, municipio and taberna, with a description; the
 * offer id and the municipio can be set but have no getter here.
 */
package org.renrero.gastepote;

/**
 * A GastePOTE offer of a local.
 */
public class Element_OFERTA_GASTEPOTE {
	private int m_idCodeOferta;
	private String m_codeProvincia;
	private int m_municipio;
	private int m_taberna;
	private String m_description;

	public void setIdCodeOferta(int _value) {
		m_idCodeOferta = _value;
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

	public void setDescription(String _value) {
		m_description = _value;
	}

	public String getDescription() {
		return m_description;
	}
}
