/*
 * Groups offers under one type and one title. The list starts empty, and addOferta appends the
 * offers in the order it is called.
 */
package org.renrero.gastepote;

import java.util.ArrayList;

/**
 * A type of local offer (a page of OfertasActivity) with its offers.
 */
public class Element_TIPO_OFERTA_LOCAL {
	private String m_tipoOferta;
	private String m_titleOferta;
	private ArrayList<Element_OFERTA_LOCAL> m_listOfertas = new ArrayList<Element_OFERTA_LOCAL>();

	public void setTipoOferta(String _value) {
		m_tipoOferta = _value;
	}

	public String getTipoOferta() {
		return m_tipoOferta;
	}

	public void setTitleOferta(String _value) {
		m_titleOferta = _value;
	}

	public String getTitleOferta() {
		return m_titleOferta;
	}

	public void addOferta(Element_OFERTA_LOCAL _oferta) {
		m_listOfertas.add(_oferta);
	}

	/**
	 * Returns the list itself rather than a copy, so changes made by the caller show up here.
	 */
	public ArrayList<Element_OFERTA_LOCAL> getListOfertas() {
		return m_listOfertas;
	}
}
