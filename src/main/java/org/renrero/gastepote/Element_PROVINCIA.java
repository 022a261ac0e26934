/*
 * Holder for a province: its code, its name, a logo number and whether it has municipios, each
 * with a getter and a setter.
 */
package org.renrero.gastepote;

/**
 * A province as QueryTabernas lists it.
 */
public class Element_PROVINCIA {
	private String m_codeProvincia;
	private String m_descProvincia;
	private int m_codeLogoProvincia;
	/**
	 * Kept as a boolean, so the int given to the setter is not stored; only whether it was 0 is.
	 */
	private boolean m_provinciaConMunicipios;

	public void setCodeProvincia(String _value) {
		m_codeProvincia = _value;
	}

	public String getCodeProvincia() {
		return m_codeProvincia;
	}

	public void setDescProvincia(String _value) {
		m_descProvincia = _value;
	}

	public String getDescProvincia() {
		return m_descProvincia;
	}

	public void setCodeLogoProvincia(int _value) {
		m_codeLogoProvincia = _value;
	}

	public int getCodeLogoProvincia() {
		return m_codeLogoProvincia;
	}

	/** The server sends it as an int: any value but 0 means the province lists its municipios. */
	public void setProvinciaConMunicipios(int _value) {
		m_provinciaConMunicipios = (_value != 0);
	}

	public boolean getProvinciaConMunicipios() {
		return m_provinciaConMunicipios;
	}
}
