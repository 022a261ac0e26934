/*
 * Stand-in for the Google Maps v1 add-on: a layer that a MapView draws over its ground and hands
 * its touches to.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Returns true to be drawn again at once. */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		draw(canvas, mapView, shadow);
		return false;
	}

	/** Returns true when the touch is used up. */
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return false;
	}
}
