// Stand-in for the location SDK's LocationClient (the SDK is not served): it reports the
// positions of Android's LocationManager (GPS) to the registered listener.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

public class LocationClient {
	private final LocationManager mLocationManager;
	private BDLocationListener mListener;
	private final LocationListener mGpsListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Raw GPS coordinates pass straight through; the real SDK converts them to its
			// configured coordinate system.
			if (mListener != null)
				mListener.onReceiveLocation(new BDLocation(location.getLatitude(), location.getLongitude()));
		}
	};

	public LocationClient(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListener = listener;
	}

	public void start() {
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mGpsListener);
	}

	public void stop() {
		mLocationManager.removeUpdates(mGpsListener);
	}
}
