/*
 * Keeps one last known device location and turns it into coordinates or a place name. A
 * LegacyLastLocationFinder built in the constructor is queried on demand by updateLocation. The
 * listener handed to that finder writes any reported location into the same field, so whichever
 * value arrived last is the one used. getCityState runs updateLocation, formats the fix as
 * strings, parses them back and reverse-geocodes them with Android's Geocoder.
 */
package com.elvodex.livewallpaper.balloonsfree.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.elvodex.livewallpaper.balloonsfree.Prefs;

import java.util.List;

public class LocationUtils {

	// ===========================================================
	// Constants
	// ===========================================================

	private static final String LOGTAG = Prefs.createLogtag("LocationUtils");

	// ===========================================================
	// Fields
	// ===========================================================

	private LocationListener locationListener = null;
	/**
	 * Shared by the listener callback and updateLocation; null until the first fix arrives from
	 * either path.
	 */
	private Location lastKnownLocation = null;
	private LegacyLastLocationFinder locationFinder = null;

	// ===========================================================
	// Constructors
	// ===========================================================

	public LocationUtils(Context context) {
		this.locationListener = new LocationListener() {
			// Stores whatever the finder reports, so a null reported here would clear an earlier
			// fix.
			public void onLocationChanged(Location location) {
				lastKnownLocation = location;
				if (lastKnownLocation != null) {
				}
			}

			public void onProviderDisabled(String provider) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}
		};

		// Attaching the listener right after creating the finder lets reported changes update
		// lastKnownLocation between explicit refreshes.
		this.locationFinder = new LegacyLastLocationFinder(context);
		this.locationFinder.setChangedLocationListener(this.locationListener);
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	// ===========================================================
	// Methods
	// ===========================================================

	/**
	 * Refreshes the last known location; it stays null until there is a fix.
	 */
	public void updateLocation() {
		// A null result here keeps any earlier fix, pulled or pushed.
		Location bestLocation = locationFinder.getLastBestLocation(1000, 15000);

		if (bestLocation != null) {
			lastKnownLocation = bestLocation;
		}
	}

	/**
	 * Returns null when no fix exists or the geocoder gives nothing. Otherwise the coordinates
	 * make a round trip through strings before the lookup, e.g. "51.5" is parsed back to 51.5.
	 */
	public String getCityState(Context context) {
		String[] latLon = getLatLongFromLocation(context);
		if (latLon == null) {
			return null;
		}
		return getCityStateFromLatLong(context,
				Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]));
	}

	/**
	 * @return Could reference a previous location or null
	 */
	public String[] getLatLongFromLocation(Context context) {
		// Refreshes first so the returned pair reflects the newest fix; if the refresh finds
		// nothing, the previous fix is returned.
		updateLocation();
		String[] latlon = null;
		if (lastKnownLocation != null) {
			latlon = new String[2];
			latlon[0] = String.valueOf(lastKnownLocation.getLatitude());
			latlon[1] = String.valueOf(lastKnownLocation.getLongitude());
		} else {
			latlon = null;
		}
		return latlon;
	}

	/**
	 * Reverse-geocodes one point and formats the first match as locality then admin area, e.g.
	 * "Town, Region"; a missing part appears as the text null. Any exception from the lookup is
	 * printed and yields null, as does a null or empty result list.
	 */
	public static String getCityStateFromLatLong(Context context, double latitude, double longitude) {
		String cityState = null;
		Geocoder gcd = new Geocoder(context);
		List<Address> addresses = null;
		try {
			// Asks for at most one address, so index 0 is the only candidate.
			addresses = gcd.getFromLocation(latitude, longitude, 1);
		} catch (Exception e) {
			e.printStackTrace();
			return cityState;
		}
		if (addresses != null && addresses.size() != 0) {
			cityState = String.format("%s, %s", addresses.get(0).getLocality(), addresses.get(0).getAdminArea());
		}
		return cityState;
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================
}
