/*
 * Dialog with one text field, prefilled with the name given at construction; OK passes the current
 * text to the listener and then closes the dialog.
 */
package org.renrero.gastepote;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Asks for the name of a local and hands it to the listener.
 */
public class DlgGetNombre extends Dialog {

	public interface ReadyListener {
		public void ready(String name);
	}

	private String m_name;
	private ReadyListener m_readyListener;
	private EditText m_editNombre;

	public DlgGetNombre(Context context, String name, ReadyListener readyListener) {
		super(context);
		m_name = name;
		m_readyListener = readyListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_getnombre);
		setTitle("Búsqueda por nombre");
		m_editNombre = (EditText) findViewById(R.id.editNombreBar);
		// A null name leaves the field empty.
		m_editNombre.setText(m_name);
		Button buttonOK = (Button) findViewById(R.id.btnAccept);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike DlgGetDataValoracion, the listener runs before dismiss(), while the
				// dialog is still showing.
				m_readyListener.ready(m_editNombre.getText().toString());
				dismiss();
			}
		});
	}
}
