/*
 * Lists the current city's saved routes by their start and end station names. A tap asks the
 * shared MetroMap to load that route, then closes this screen.
 */
package info.britenix.rguidemetro.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import info.britenix.rguidemetro.R;
import info.britenix.rguidemetro.util.StationManager;

import java.util.ArrayList;
import java.util.List;

/** The routes saved on the map screen (keys "ori_des"); tapping one shows it on the map. */
public class Favorite extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite);
		final List<String[]> routes = new ArrayList<String[]>();
		List<String> names = new ArrayList<String>();
		StationManager sm = StationManager.getSingleton();
		// There is one preference file per city, and a missing city_id extra reads
		// favorite_Route_0. Only the keys are used. Routes and names are filled in the same order,
		// so a list position indexes both.
		for (String key : getSharedPreferences("favorite_Route_" + getIntent().getIntExtra("city_id", 0), MODE_PRIVATE).getAll().keySet()) {
			String[] route = key.split("_");
			routes.add(route);
			// The key "101_106" gives the route {"101", "106"}. Both ids must be stations of the
			// city that StationManager has loaded.
			names.add(sm.getStationByID(route[0]).getName(this) + " – " + sm.getStationByID(route[1]).getName(this));
		}
		ListView list = (ListView) findViewById(R.id.fav_list);
		list.setEmptyView(findViewById(R.id.fav_empty));
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ActivityFactory.metroMap.loadRoute(routes.get(position)[0], routes.get(position)[1]);
				finish();
			}
		});
	}
}
