/*
 * Orders NwsStation objects by their stored distance, nearest first. NwsWeatherService uses it to
 * sort the station list after filling in the distances.
 */
package com.elvodex.livewallpaper.balloonsfree.weathertools;

import java.util.Comparator;

class NwsDistanceFromCurrentLatLonAscComparator implements Comparator<NwsStation> {

	// ===========================================================
	// Constants
	// ===========================================================

	// ===========================================================
	// Constructors
	// ===========================================================

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	@Override
	public int compare(NwsStation object1, NwsStation object2) {
		// Yields -1, 0 or 1 from direct comparisons rather than subtraction, e.g. 800 against 1200
		// gives -1. Stations still holding the unset distance of -1 sort ahead of every measured
		// one.
		return (object1.getDistanceFromCurrentLatLon() == object2.getDistanceFromCurrentLatLon() ? 0 : (object1.getDistanceFromCurrentLatLon() < object2.getDistanceFromCurrentLatLon() ? -1 : 1));
	}

	// ===========================================================
	// Methods
	// ===========================================================

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================
}
