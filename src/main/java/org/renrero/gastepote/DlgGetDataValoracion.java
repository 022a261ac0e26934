/*
 * Dialog with two text fields and an OK button; the listener given at construction receives both
 * texts when OK is pressed, once the dialog has been dismissed.
 */
package org.renrero.gastepote;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Asks the participant of a rating for name and phone, and hands both (never null) to the listener.
 */
public class DlgGetDataValoracion extends Dialog {

	public interface ReadyListenerDlgData {
		public void ready(String name, String telefono);
	}

	private ReadyListenerDlgData m_readyListener;

	public DlgGetDataValoracion(Context context, ReadyListenerDlgData readyListener) {
		super(context);
		m_readyListener = readyListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_getdatavaloracion);
		setTitle("Participar");
		final EditText editNombre = (EditText) findViewById(R.id.editNombreParticipante);
		final EditText editTelefono = (EditText) findViewById(R.id.editTelefonoParticipante);
		Button buttonOK = (Button) findViewById(R.id.btnAccept);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed before the listener runs, so the listener finds it already
				// gone; either text may be empty, since nothing checks it.
				dismiss();
				m_readyListener.ready(editNombre.getText().toString(), editTelefono.getText().toString());
			}
		});
	}
}
