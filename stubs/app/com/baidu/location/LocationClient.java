/*
 * Stand-in for Baidu's location client (a native SDK that can't run here): start() takes the
 * device's last known position from Android's LocationManager, GPS first, then the network, and
 * hands it to the registered listeners; with none, nothing is handed on.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last == null)
			last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (last == null)
			return;
		BDLocation location = new BDLocation(last.getLatitude(), last.getLongitude());
		// Listeners are called on the calling thread before start() returns, whereas Baidu's
		// client reports positions later, from its own service.
		for (BDLocationListener listener : listeners)
			listener.onReceiveLocation(location);
	}
}
