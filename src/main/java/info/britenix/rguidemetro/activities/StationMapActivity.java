/*
 * Shows the name, in the device's language, of the station whose id arrives as the extra
 * stationid.
 */
package info.britenix.rguidemetro.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import info.britenix.rguidemetro.R;
import info.britenix.rguidemetro.util.StationManager;

/** The station of extra stationid, shown by its name. */
public class StationMapActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.station);
		// StationManager must hold the station's city. An id it does not know gives null from
		// getStationByID.
		String stationId = getIntent().getStringExtra("stationid");
		((TextView) findViewById(R.id.station_name)).setText(StationManager.getSingleton().getStationByID(stationId).getName(this));
	}
}
