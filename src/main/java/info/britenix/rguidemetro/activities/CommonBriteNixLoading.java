/*
 * Base of the loading screen. It holds a city id and a position, passes both to MetroMap as the
 * extras city_id, latitude and longitude, then finishes itself. The position fields are volatile,
 * so a write from another thread is seen by the thread that opens the map.
 */
package info.britenix.rguidemetro.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The loading screen's base: the city it loads and the position it hands to the map screen. */
public abstract class CommonBriteNixLoading extends Activity {
	protected int city_id;
	protected volatile boolean isCopyFile = false;
	/** -1 = no position yet. */
	protected volatile double mdLatitude = -1;
	protected volatile double mdLongitude = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unless a subclass overrides getCityId, this reads back city_id, which is still 0.
		city_id = getCityId();
	}

	public int getCityId() {
		return city_id;
	}

	/** Opens the map screen of the city with the position, and closes the loading screen. */
	protected void openMapActivity() {
		Intent intent = new Intent(this, MetroMap.class);
		intent.putExtra("city_id", city_id);
		intent.putExtra("latitude", mdLatitude);
		intent.putExtra("longitude", mdLongitude);
		startActivity(intent);
		// Finishing removes the loading screen from the back stack.
		finish();
	}
}
