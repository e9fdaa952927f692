/*
 * Finds the device's position from the first enabled location provider, GPS before network, and
 * answers latitude and longitude from the latest fix it holds. The constructor picks the provider,
 * takes its last known fix at once and asks for one fresh fix, which onLocationChanged stores when
 * it arrives. The getters read whichever fix is current at the time of the call. When neither
 * provider is enabled, canGetLocation stays false and showSettingsAlert lets the user open the
 * system location settings.
 */
package com.solrito.cropnutslabsservices;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;

public class GPSTracker implements LocationListener {
	private final Context mContext;
	private boolean canGetLocation = false;
	private Location location;

	public GPSTracker(Context context) {
		mContext = context;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// GPS is tried first. The !canGetLocation check stops at the first enabled provider, so at
		// most one update is requested.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (!canGetLocation && locationManager.isProviderEnabled(provider)) {
				canGetLocation = true;
				// the last fix is used now; the update asked for here refreshes it
				location = locationManager.getLastKnownLocation(provider);
				// A null Looper delivers the callback on the calling thread's Looper, so the
				// constructor must run on a thread that has one, such as the main thread.
				locationManager.requestSingleUpdate(provider, this, null);
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	/**
	 * Both getters return 0 while no fix is held: when no provider is enabled, or when the last
	 * known fix was null and the update has not come yet.
	 */
	public double getLatitude() {
		return location != null ? location.getLatitude() : 0;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : 0;
	}

	// Offers to open the location settings.
	public void showSettingsAlert() {
		new AlertDialog.Builder(mContext).setTitle("GPS settings")
				.setMessage("GPS is not enabled. Do you want to go to the settings menu?")
				.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}
}
