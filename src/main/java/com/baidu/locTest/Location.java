/*
 * Builds one location client per process when the application starts, using the application
 * context so the client outlives any activity, and registers the single listener that keeps
 * whatever position the client delivers last.
 */
package com.baidu.locTest;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * The application: it holds the location client that LocationPlugin starts, and the listener that
 * keeps the last position the client hands on.
 */
public class Location extends Application {
	public LocationClient mLocationClient;
	public MyLocationListener myListener = new MyLocationListener();

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
	}

	public class MyLocationListener implements BDLocationListener {
		/**
		 * Null until the first callback arrives; each later callback replaces it, so only the
		 * latest fix is kept.
		 */
		public BDLocation bdLocation;

		@Override
		public void onReceiveLocation(BDLocation location) {
			bdLocation = location;
		}
	}
}
