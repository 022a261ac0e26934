/*
 * Dialog for a push message whose layout is set by the caller before the dialog is shown.
 */
package org.renrero.gastepote;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows a push message. The caller sets the content view (dlg_pushnotification) and wires its
 * buttons; the dialog puts the message text into that view.
 */
public class DlgPushNotification extends Dialog {
	private String m_message;

	public DlgPushNotification(Context context, String message, boolean cancelable) {
		super(context);
		m_message = message;
		setCancelable(cancelable);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs when the dialog is first shown, so the content view must be set by then;
		// without a txtMessage view, the message is skipped without any error.
		TextView txtMessage = (TextView) findViewById(R.id.txtMessage);
		if (txtMessage != null)
			txtMessage.setText(m_message);
	}
}
