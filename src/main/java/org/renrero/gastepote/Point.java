/*
 * Plain holder of three text fields and two double coordinates, without methods.
 */
package org.renrero.gastepote;

public class Point {
	String mName;
	String mDescription;
	String mIconUrl;
	double mLatitude;
	double mLongitude;
}
