/*
 * A plain ListView that is inflated from XML; the fast-scroll index comes entirely from the
 * adapter, not from this class.
 */
package org.renrero.gastepote;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The results list. With fast scroll on, its index is the sections of the adapter's
 * SectionIndexer (#, A-Z).
 */
public class IndexableListView extends ListView {

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
