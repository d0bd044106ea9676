/*
 * Two spinners list every loaded station in StationManager's order, preselected from the id_str
 * and id_end extras. The search button hands the chosen pair of station ids to MetroMap.loadRoute
 * and closes the screen.
 */
package info.britenix.rguidemetro.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import info.britenix.rguidemetro.R;
import info.britenix.rguidemetro.models.Station;
import info.britenix.rguidemetro.util.StationManager;

import java.util.ArrayList;
import java.util.List;

/** Start and end pickers over the city's stations; search shows the route on the map. */
public class SearchStarAndEndActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		// The list is kept for the click handler. A spinner position indexes this list, because
		// names and ids are built from it in the same order.
		final List<Station> stations = StationManager.getSingleton().getAllStations();
		List<String> names = new ArrayList<String>();
		List<String> ids = new ArrayList<String>();
		for (Station station : stations) {
			names.add(station.getName(this));
			ids.add(station.getStationID());
		}
		final Spinner start = (Spinner) findViewById(R.id.start_spinner);
		final Spinner end = (Spinner) findViewById(R.id.end_spinner);
		start.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, names));
		end.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, names));
		// indexOf gives -1 for a missing or unknown id, and Math.max turns that into the first
		// station. The id "105" at index 4 selects position 4.
		start.setSelection(Math.max(0, ids.indexOf(getIntent().getStringExtra("id_str"))));
		end.setSelection(Math.max(0, ids.indexOf(getIntent().getStringExtra("id_end"))));
		findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityFactory.metroMap.loadRoute(stations.get(start.getSelectedItemPosition()).getStationID(),
						stations.get(end.getSelectedItemPosition()).getStationID());
				finish();
			}
		});
	}
}
