/*
 * Holds one home-screen option. The icon, texts and button id are fixed by the constructor, and
 * only the option type can change later. The type stays 0 until setOptionType is called.
 */
package org.renrero.gastepote;

/**
 * An option of the home screen: its icon, texts, the button it fills and its type (1 to 4).
 */
public class dataMainMenu {
	private int m_idIcon;
	private String m_option;
	private String m_detailOption;
	private int m_idButton;
	private int m_optionType;

	public dataMainMenu(int _idIcon, String _option, String _detailOption, int _idButton) {
		m_idIcon = _idIcon;
		m_option = _option;
		m_detailOption = _detailOption;
		m_idButton = _idButton;
	}

	public void setOptionType(int _value) {
		m_optionType = _value;
	}

	public int getOptionType() {
		return m_optionType;
	}

	public int getIdButton() {
		return m_idButton;
	}

	public String getOption() {
		return m_option;
	}

	public String getDetailOption() {
		return m_detailOption;
	}

	public int getIdIcon() {
		return m_idIcon;
	}
}
