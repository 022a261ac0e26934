/*
 * Single-method callback that views such as CalendarAdapter use to pass on an event code along
 * with its data as text.
 */
package org.renrero.gastepote;

/**
 * Receives the events of a view, e.g. a day tapped on the calendar (code 1, data "yyyymmdd").
 */
public interface EventsConsumer {
	public void EventReceived(int codeEvento, String data);
}
