/*
 * Builds the request URL for the directions service and parses the KML answer into a Road. The
 * Road holds a name, a description and the route both as Point objects and as a longitude/latitude
 * array.
 */
package org.renrero.gastepote;

import java.io.InputStream;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Asks the directions service for a route in KML and reads it into a Road.
 */
public class RoadProvider {

	public static String getUrlGetDirections(double latFrom, double lonFrom, double latTo, double lonTo, boolean walking) {
		// Locale.US keeps a decimal point in the coordinates whatever the device locale; walking
		// appends the walking flag.
		return String.format(Locale.US, "http://maps.google.com/maps?f=d&hl=es&saddr=%f,%f&daddr=%f,%f&ie=UTF8&0&om=0&output=kml%s",
				latFrom, lonFrom, latTo, lonTo, walking ? "&dirflg=w" : "");
	}

	/**
	 * The route is the last LineString's coordinates ("lon,lat,alt" separated by spaces). With no
	 * answer or an unreadable one the Road has no points.
	 */
	public static Road getRoute(InputStream is) {
		Road road = new Road();
		if (is == null)
			return road;
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
			// Only the first name and the first description element are kept.
			NodeList names = doc.getElementsByTagName("name");
			NodeList descriptions = doc.getElementsByTagName("description");
			NodeList coordinates = doc.getElementsByTagName("coordinates");
			if (names.getLength() > 0)
				road.mName = names.item(0).getTextContent();
			if (descriptions.getLength() > 0)
				road.mDescription = descriptions.item(0).getTextContent();
			if (coordinates.getLength() == 0)
				return road;
			// For example, "-2.9,43.2,0 -2.8,43.3,0" gives two points; the altitude is ignored.
			String[] triples = coordinates.item(coordinates.getLength() - 1).getTextContent().trim().split("\\s+");
			road.mPoints = new Point[triples.length];
			road.mRoute = new double[triples.length][2];
			for (int i = 0; i < triples.length; i++) {
				String[] lonLat = triples[i].split(",");
				road.mPoints[i] = new Point();
				// Each mRoute row holds the longitude first and then the latitude, the same order
				// as in the KML.
				road.mPoints[i].mLongitude = road.mRoute[i][0] = Double.parseDouble(lonLat[0]);
				road.mPoints[i].mLatitude = road.mRoute[i][1] = Double.parseDouble(lonLat[1]);
			}
		} catch (Exception e) {
			// Any parse failure, including a malformed triple partway through, replaces the partly
			// filled arrays with empty ones.
			road.mPoints = new Point[0];
			road.mRoute = new double[0][0];
		}
		return road;
	}
}
