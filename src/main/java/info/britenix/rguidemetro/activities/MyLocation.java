/*
 * Application subclass, created before any activity. It builds the location client and stores each
 * reported position in fields that other threads read.
 */
package info.britenix.rguidemetro.activities;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/** The app: holds the device's last position, kept up to date by its location client. */
public class MyLocation extends Application {
	public volatile double latitude;
	public volatile double lontitude;
	public LocationClient mLocationClient;

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Both fields stay 0.0 until the first report, and each later report overwrites
				// them.
				latitude = location.getLatitude();
				lontitude = location.getLongitude();
			}
		});
	}
}
