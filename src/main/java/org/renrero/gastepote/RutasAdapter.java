/*
 * Adapts rutaItem rows for the routes dialog. It inflates one layout for section headers and
 * another for routes, and keeps the two apart when views are recycled.
 */
package org.renrero.gastepote;

import java.util.ArrayList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * The routes dialog's rows: a header per section, which can't be chosen, and a row per route.
 * Positions are the list's indexes.
 */
public class RutasAdapter extends ArrayAdapter<rutaItem> {
	private LayoutInflater m_inflater;

	public RutasAdapter(Context context, ArrayList<rutaItem> items) {
		super(context, 0, items);
		m_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getViewTypeCount() {
		// With two view types, a recycled header view is never handed to a route row or the
		// reverse; getView relies on this when it reuses convertView.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).isSection() ? 1 : 0;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers return false, so tapping one does nothing.
		return !getItem(position).isSection();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		rutaItem item = getItem(position);
		View v = convertView;
		// Sections are cast to RutasSection and routes to RutasItem, so every rutaItem must be one
		// of these two classes.
		if (item.isSection()) {
			if (v == null)
				v = m_inflater.inflate(R.layout._rutasppote_item_header, parent, false);
			((TextView) v.findViewById(R.id.list_item_section_text)).setText(((RutasSection) item).title);
		} else {
			if (v == null)
				v = m_inflater.inflate(R.layout._rutasppote_item, parent, false);
			((TextView) v.findViewById(R.id.list_entry_ruta_ppote)).setText(((RutasItem) item).title);
		}
		return v;
	}
}
