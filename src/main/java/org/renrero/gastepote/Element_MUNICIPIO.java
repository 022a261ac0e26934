/*
 * Holder for a municipio: its numeric code, its name and the code of its province, which is a
 * String unlike the municipio code and has no getter here.
 */
package org.renrero.gastepote;

/**
 * A municipio of a province.
 */
public class Element_MUNICIPIO {
	private int m_codeMunicipio;
	private String m_descMunicipio;
	private String m_codeProvincia;

	public void setCodeMunicipio(int _value) {
		m_codeMunicipio = _value;
	}

	public int getCodeMunicipio() {
		return m_codeMunicipio;
	}

	public void setDescMunicipio(String _value) {
		m_descMunicipio = _value;
	}

	public String getDescMunicipio() {
		return m_descMunicipio;
	}

	public void setCodeProvincia(String _value) {
		m_codeProvincia = _value;
	}
}
