/*
 * Grid adapter whose positions fall into three bands: the first seven are week-day headers, the
 * next m_blanks are invisible padding, and the rest map one to one onto the month's days. getItem
 * turns a position into its yyyymmdd string or null, and getView uses that to choose the cell's
 * text and background, its event count from the marks list, and whether it can be tapped. Taps go
 * through the shared onClick to the EventsConsumer, if one is set.
 */
package org.renrero.gastepote;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

/**
 * A month's grid: a row of week days (Monday first), blank cells up to the first day, then a cell
 * per day. Days whose yyyymmdd is in the marked list show their number of events; a tap on a day
 * hands "yyyymmdd" to the event receiver.
 */
public class CalendarAdapter extends BaseAdapter implements View.OnClickListener {
	private static final int DAYS_IN_WEEK = 7;
	private final int m_idDayButton;
	private final String[] m_weekDays;
	private final List<String> m_days = new ArrayList<String>();
	private final int m_blanks;
	/**
	 * Today's date in the same yyyymmdd form as the entries of m_days, so getView can compare the
	 * strings directly.
	 */
	private final String m_today;
	private List<String> m_marks = null;
	private EventsConsumer m_consumer = null;

	/** month goes from 1 to 12. */
	public CalendarAdapter(Context context, int textViewResourceId, int month, int year) {
		m_idDayButton = textViewResourceId;
		m_weekDays = context.getResources().getStringArray(R.array.days);
		Calendar cal = Calendar.getInstance();
		m_today = String.format("%04d%02d%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
		// clear() drops the current time fields, so that set() gives exactly the first day of the
		// requested month.
		cal.clear();
		cal.set(year, month - 1, 1);
		// Calendar numbers the days Sunday 1 to Saturday 7; adding 5 modulo 7 gives the cells that
		// come before day 1 in a Monday-first row: Monday 2 gives 0, Sunday 1 gives 6, Saturday 7
		// gives 5.
		m_blanks = (cal.get(Calendar.DAY_OF_WEEK) + 5) % DAYS_IN_WEEK;
		// getActualMaximum follows the month and year just set, so a leap-year February yields 29
		// entries and any other February yields 28.
		for (int day = 1; day <= cal.getActualMaximum(Calendar.DAY_OF_MONTH); day++)
			m_days.add(String.format("%04d%02d%02d", year, month, day));
	}

	public void setEventReceiver(EventsConsumer consumer) {
		m_consumer = consumer;
	}

	/** The yyyymmdd of each event to mark (a day can come more than once); null marks none. */
	public void SetMarkSelectionByDate(List<String> marks) {
		m_marks = marks;
	}

	@Override
	public int getCount() {
		return DAYS_IN_WEEK + m_blanks + m_days.size();
	}

	@Override
	public Object getItem(int position) {
		// Example: with 3 blanks, position 10 gives index 0, the first of the month, and positions
		// 0 to 9 give null.
		int day = position - DAYS_IN_WEEK - m_blanks;
		return (day < 0) ? null : m_days.get(day);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null)
			row = LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_day_gridcell, parent, false);
		Button dayCell = (Button) row.findViewById(m_idDayButton);
		TextView numEvents = (TextView) row.findViewById(R.id.num_events_per_day);
		String date = (String) getItem(position);
		// A date that appears twice in the marks shows 2; headers and blanks always count 0.
		int events = (date == null || m_marks == null) ? 0 : Collections.frequency(m_marks, date);

		dayCell.setTag(date);
		// Headers and blanks get no listener and are disabled, so only real days reach onClick.
		dayCell.setOnClickListener(date == null ? null : this);
		dayCell.setEnabled(date != null);
		// Headers stay visible even though their date is null; only the padding cells are hidden,
		// and they still keep their space in the grid.
		dayCell.setVisibility((position >= DAYS_IN_WEEK && date == null) ? View.INVISIBLE : View.VISIBLE);
		if (position < DAYS_IN_WEEK) {
			dayCell.setText(m_weekDays[position]);
			dayCell.setBackgroundResource(R.drawable.calendar_week);
		} else if (date != null) {
			// substring(6) is the dd part; parsing it drops the leading zero, so 05 shows as 5.
			dayCell.setText(String.valueOf(Integer.parseInt(date.substring(6))));
			// Events take priority over today: today with events gets the orange background.
			dayCell.setBackgroundResource(events > 0 ? R.drawable.mycal_calendar_bg_orange
					: date.equals(m_today) ? R.drawable.typeb_calendar_today : R.drawable.mycal_calendar_tile_small);
		}
		numEvents.setText(String.valueOf(events));
		numEvents.setVisibility(events > 0 ? View.VISIBLE : View.GONE);
		return row;
	}

	@Override
	public void onClick(View view) {
		// The tag is the yyyymmdd string set in getView, so the receiver gets the day that was
		// tapped.
		if (m_consumer != null)
			m_consumer.EventReceived(Constants.EVENTS.EVT_ONCALENDAR_CLICK, (String) view.getTag());
	}
}
