/*
 * Drives a repeating task by posting one Runnable, m_tick, to the handler again and again;
 * m_running both gates each tick and tells start() whether a tick is already pending.
 */
package org.renrero.gastepote;

import android.os.Handler;

/**
 * Runs a task on a handler's thread every period (the first run one period after start()) until
 * stop(). The task may call stop() or start() itself, and start() works again after stop().
 */
public class CustomTimer {
	private final Handler m_handler;
	private final Runnable m_task;
	private final int m_period;
	/**
	 * volatile so that a stop() made on another thread is seen by the tick before it runs the
	 * task.
	 */
	private volatile boolean m_running = false;

	private final Runnable m_tick = new Runnable() {
		@Override
		public void run() {
			// A tick that was already leaving the queue when stop() ran still returns here without
			// running the task.
			if (!m_running)
				return;
			m_task.run();
			if (m_running) {
				// A start() inside the task has posted already: keep one pending tick.
				m_handler.removeCallbacks(this);
				m_handler.postDelayed(this, m_period);
			}
		}
	};

	public CustomTimer(Handler handler, Runnable task, int period) {
		m_handler = handler;
		m_task = task;
		m_period = period;
	}

	public void start() {
		if (m_running)
			return;
		m_running = true;
		m_handler.postDelayed(m_tick, m_period);
	}

	public void stop() {
		m_running = false;
		m_handler.removeCallbacks(m_tick);
	}
}
