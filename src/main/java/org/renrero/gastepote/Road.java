/*
 * Plain route data: a coordinate table, name, description, points, color and width.
 */
package org.renrero.gastepote;

public class Road {

	public double[][] mRoute = new double[0][0];
	public String mName, mDescription;
	public Point[] mPoints = new Point[0];
	
	public int mColor, mWidth;

}
