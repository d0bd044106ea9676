/*
 * A Robolectric entry point that runs the app as a device would. A launcher intent opens
 * BriteNixLoading and a simulated GPS fix reaches the location client. The intent that the loading
 * screen then starts is fed to MetroMap, and its city, map page, position and nearest station are
 * printed.
 */
package info.britenix.rguidemetro.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start: does the host's part under Robolectric and no more. It launches the loading screen
 * as Android launches a launcher activity, delivers a position as the device would, lets loading
 * finish, and prints what the map screen then holds.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class Start {
	@Test
	public void start() throws InterruptedException {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// the app's location client already has a position near 北门 (station 105) when the
		// loading screen begins its short wait for one
		MyLocation app = (MyLocation) RuntimeEnvironment.getApplication();
		// The client is started first, and idling the main looper afterwards lets the simulated
		// fix be delivered before the loading screen is built.
		app.mLocationClient.start();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.2449);
		here.setLongitude(121.4203);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();
		BriteNixLoading loading = Robolectric.buildActivity(BriteNixLoading.class, launch).setup().get();

		Intent next;
		// Polls every 100 ms, idling the main looper each time, until the loading screen has
		// started another activity. It waits forever if none starts.
		while ((next = shadowOf(loading).getNextStartedActivity()) == null) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		// MetroMap is built from that same intent, so it receives city_id, latitude and longitude.
		MetroMap map = Robolectric.buildActivity(MetroMap.class, next).setup().get();
		System.out.println("city id:         " + next.getIntExtra("city_id", 0));
		System.out.println("map page:        " + RecordingWebView.loaded.get(0));
		System.out.println("position:        " + next.getDoubleExtra("latitude", -1) + ", " + next.getDoubleExtra("longitude", -1));
		System.out.println("nearest station: " + map.mNearestStation.getStationID() + " " + map.mNearestStation.getName(map));
	}
}
