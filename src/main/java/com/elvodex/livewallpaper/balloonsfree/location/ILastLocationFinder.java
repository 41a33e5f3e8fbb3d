/*
 * Declares a location source that answers last-location queries under distance and time limits,
 * can be cancelled, and reports changes to a listener.
 */
package com.elvodex.livewallpaper.balloonsfree.location;

import android.location.Location;
import android.location.LocationListener;

public interface ILastLocationFinder {
	public Location getLastBestLocation(int minDistanceM, long minTimeMs);

	public void cancel();

	public void setChangedLocationListener(LocationListener listener);
}
