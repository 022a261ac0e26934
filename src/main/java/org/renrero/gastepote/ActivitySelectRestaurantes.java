/*
 * Shows a radio group of search modes, preset to its first choice, and on Search starts
 * ResultsList with a Bundle naming the chosen mode, then finishes itself. The province comes in as
 * the PROVINCIA extra and goes out unchanged as RESULTS_FOR_PROVINCIAS. The food-type mode first
 * opens a list dialog built from GlobalVars.g_lstTipoComidas, and the row tapped there gives the
 * type value and the title. While ReviewCriteria reports that it is still waiting for results, a
 * progress dialog stays up and a timer polls every 200 ms until the wait ends.
 */
package org.renrero.gastepote;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Screen for choosing how to search restaurants: all of them, those with menú del día, or those
 * of a type of food, each listed in ResultsList.
 */
public class ActivitySelectRestaurantes extends Activity
{
	private RadioGroup m_radioGroup = null;
	private Button m_btnSearch = null;
	/**
	 * Stays empty when the activity was started without extras.
	 */
	private String m_strProvincia = "";
	private Dialog m_listDialogTipoComidas;

	private Handler hdlTimerFromNotification = new Handler();
	private CustomTimer fromNotificationTimer = null;
	private ProgressDialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_restaurantes);

		Bundle info = getIntent().getExtras();
		// With extras present but no PROVINCIA key, Bundle.getString gives null, so the province
		// is then null rather than empty.
		if (null != info)
			m_strProvincia = info.getString("PROVINCIA");

		m_radioGroup = (RadioGroup) findViewById(R.id.radioGroupSelectRestaurantes);
		m_btnSearch = (Button) findViewById(R.id.btnSearchSelection);
		((RadioButton) m_radioGroup.getChildAt(0)).setChecked(true);
		m_btnSearch.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only these three ids lead anywhere; any other checked id makes the tap do
				// nothing.
				int nIdChecked = m_radioGroup.getCheckedRadioButtonId();
				if (nIdChecked == R.id.rbTodos)
					ShowResults("SEL_RESTAURANTE", 0, "Restaurantes");
				else if (nIdChecked == R.id.rbMenuDelDia)
					ShowResults("SEL_MENU_DEL_DIA", 0, "Menú del Día");
				else if (nIdChecked == R.id.rbTipoComida)
					ShowDialogTipoComidas();
			}
		});

		// The progress dialog and the timer are only created in this branch, and both are set
		// before the timer's first run, which relies on them.
		if (ReviewCriteria.isWaitingForResults())
		{
			progressDialog = ProgressDialog.show(this, "", "Obteniendo datos...");
			// The first check comes 200 ms after start() and then repeats every 200 ms until the
			// runnable stops the timer.
			fromNotificationTimer = new CustomTimer(hdlTimerFromNotification, timerCtrlFromNotification, 200);
			fromNotificationTimer.start();
		}
	}

	/** Lists in ResultsList the locals with the flag selKey; with SEL_TIPOCOMIDA, those of tipoComida. */
	private void ShowResults(String selKey, long tipoComida, String title)
	{
		Intent intentSearch = new Intent(getApplicationContext(), ResultsList.class);
		Bundle bundleSelection = new Bundle();
		// Only one SEL_ key is put, always set to true; the all-restaurants and menú modes pass 0
		// as the food type.
		bundleSelection.putBoolean(selKey, true);
		bundleSelection.putLong("TIPOCOMIDA_SELECTED", tipoComida);
		bundleSelection.putString("RESULTS_FOR_PROVINCIAS", m_strProvincia);
		bundleSelection.putString("TITLE_ACTIONBAR", title);
		intentSearch.putExtras(bundleSelection);
		startActivity(intentSearch);
		// finish() takes this screen off the back stack, so Back from the results does not return
		// here.
		finish();
	}

	private void ShowDialogTipoComidas()
	{
		// When the food types are not loaded, the tap does nothing and no dialog opens.
		if (null == GlobalVars.g_lstTipoComidas)
			return;
		List<String> list = new ArrayList<String>();
		// The rows are built in the same order as the global list, so the position tapped later
		// indexes both.
		for (int i = 0; i < GlobalVars.g_lstTipoComidas.size(); i++)
			list.add(GlobalVars.g_lstTipoComidas.get(i).getDescription());

		m_listDialogTipoComidas = new Dialog(this);
		m_listDialogTipoComidas.setTitle("Selecciona Tipo de Comida");
		m_listDialogTipoComidas.setContentView(R.layout.dlg_common_dialog);
		m_listDialogTipoComidas.setCancelable(true);
		ListView listTipos = (ListView) m_listDialogTipoComidas.findViewById(R.id.list_dialog);
		listTipos.setAdapter(new ArrayAdapter<String>(this, R.layout.dlg_common_dialog_list_item, list));
		listTipos.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// The dialog is closed before ShowResults, which also finishes the activity.
				m_listDialogTipoComidas.dismiss();
				ShowResults("SEL_TIPOCOMIDA", GlobalVars.g_lstTipoComidas.get(position).getValueType(),
						GlobalVars.g_lstTipoComidas.get(position).getDescription());
			}
		});
		m_listDialogTipoComidas.show();
	}

	private Runnable timerCtrlFromNotification = new Runnable()
	{
		public void run()
		{
			// Once the wait has ended, the dialog and the timer are both cleared; calling stop()
			// from inside this run keeps the timer from posting itself again.
			if (!ReviewCriteria.isWaitingForResults())
			{
				progressDialog.dismiss();
				progressDialog = null;
				fromNotificationTimer.stop();
				fromNotificationTimer = null;
			}
		}
	};
}
