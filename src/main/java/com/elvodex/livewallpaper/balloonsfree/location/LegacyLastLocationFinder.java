/*
 * getLastBestLocation scans every provider's last known fix and keeps the freshest, most accurate
 * one. When that fix is not good enough, it registers singleUpdateListener for one live update on
 * the main looper. The listener forwards that update to the listener set by
 * setChangedLocationListener and then removes itself; cancel() removes it early. No fresh update
 * is requested while no changed-location listener is set.
 */
package com.elvodex.livewallpaper.balloonsfree.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;

/**
 * Finds the best last known location of all the LocationManager's providers. When that fix is
 * too old or too coarse it asks for one fresh update, which goes to the changed-location listener.
 */
public class LegacyLastLocationFinder implements ILastLocationFinder {

	// ===========================================================
	// Fields
	// ===========================================================

	private Context context;
	private LocationManager locationManager;
	private Criteria criteria;
	/**
	 * Read by singleUpdateListener when the update arrives, so whichever listener is set at that
	 * moment receives it.
	 */
	private LocationListener locationListener = null;

	/**
	 * Takes the first fresh fix, passes it on and stops listening.
	 */
	private LocationListener singleUpdateListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			if (locationListener != null && location != null) {
				locationListener.onLocationChanged(location);
			}
			// Removes itself even when location is null, so one request yields at most one call.
			locationManager.removeUpdates(singleUpdateListener);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	// ===========================================================
	// Constructors
	// ===========================================================

	public LegacyLastLocationFinder(Context context) {
		this.context = context;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// A coarse fix is enough to find the nearest weather station.
		this.criteria = new Criteria();
		this.criteria.setAccuracy(Criteria.ACCURACY_COARSE);
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	/**
	 * Of the fixes newer than minTimeMs the most accurate one wins; if none is that new, the
	 * newest. When the result is older than minTimeMs or less accurate than minDistanceM, one
	 * fresh update is asked for. Returns null when no provider has a fix.
	 */
	@Override
	public Location getLastBestLocation(int minDistanceM, long minTimeMs) {
		Location bestResult = null;
		float bestAccuracy = Float.MAX_VALUE;
		// Long.MIN_VALUE marks that no fix has been kept yet, so the check below asks for an
		// update.
		long bestTime = Long.MIN_VALUE;
		long oldestAllowedTime = System.currentTimeMillis() - minTimeMs;

		List<String> matchingProviders = locationManager.getAllProviders();
		for (String provider : matchingProviders) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				float accuracy = location.getAccuracy();
				long time = location.getTime();

				// A fresh fix wins on accuracy alone. Once one is kept, bestAccuracy is no longer
				// Float.MAX_VALUE, so stale fixes cannot replace it.
				if (time > oldestAllowedTime && accuracy < bestAccuracy) {
					bestResult = location;
					bestAccuracy = accuracy;
					bestTime = time;
				} else if (time < oldestAllowedTime && bestAccuracy == Float.MAX_VALUE && time > bestTime) {
					bestResult = location;
					bestTime = time;
				}
			}
		}

		// Example with minTimeMs 60000 and minDistanceM 500: a fresh fix with accuracy 800 m still
		// triggers a request. A stale fix leaves bestAccuracy at Float.MAX_VALUE, so it always
		// triggers one.
		if (locationListener != null && (bestTime < oldestAllowedTime || bestAccuracy > minDistanceM)) {
			String provider = locationManager.getBestProvider(criteria, true);
			if (provider != null) {
				// A time and distance of zero ask for the next fix at once, and the main looper
				// delivers it on the main thread.
				locationManager.requestLocationUpdates(provider, 0, 0, singleUpdateListener, context.getMainLooper());
			}
		}

		return bestResult;
	}

	/**
	 * Withdraws a pending request for a fresh update.
	 */
	@Override
	public void cancel() {
		locationManager.removeUpdates(singleUpdateListener);
	}

	@Override
	public void setChangedLocationListener(LocationListener listener) {
		locationListener = listener;
	}
}
