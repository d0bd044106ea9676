/*
 * Holds the stations, lines and line stations of one city at a time, all read from its database by
 * loadAllStations. Each load replaces the previous city. All access is synchronized on the
 * singleton, and lookups return null for unknown ids.
 */
package info.britenix.rguidemetro.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import info.britenix.rguidemetro.models.Line;
import info.britenix.rguidemetro.models.LineStation;
import info.britenix.rguidemetro.models.Station;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The loaded city's stations, lines and line stations, from the city database. */
public class StationManager {
	private static StationManager singleton;

	/**
	 * Insertion order follows the Station table, and getAllStations and the search spinners keep
	 * that order.
	 */
	private final Map<String, Station> mStations = new LinkedHashMap<String, Station>();
	private final Map<String, Line> mLines = new HashMap<String, Line>();
	private final Map<String, LineStation> mLineStations = new HashMap<String, LineStation>();

	public static synchronized StationManager getSingleton() {
		if (singleton == null)
			singleton = new StationManager();
		return singleton;
	}

	/** Replaces what the manager held with the data of cityId. */
	public synchronized void loadAllStations(String cityId, Context context) {
		mStations.clear();
		mLines.clear();
		mLineStations.clear();
		SQLiteDatabase db = DBAdapter.openDatabase(context, cityId);
		Cursor c = db.rawQuery("SELECT * FROM Station", null);
		while (c.moveToNext()) {
			Station station = new Station(c);
			mStations.put(station.getStationID(), station);
		}
		c.close();
		// Lines are read before line stations, because each forward stop is added to a Line that
		// must already be loaded.
		c = db.rawQuery("SELECT * FROM Line", null);
		while (c.moveToNext())
			mLines.put(c.getString(c.getColumnIndexOrThrow("LineID")), new Line(c));
		c.close();
		// ORDER BY Seq hands stops to Line.add in running order. Every stop goes into
		// mLineStations, but only stops with a true direction go into their line.
		c = db.rawQuery("SELECT * FROM LineStation ORDER BY Seq", null);
		while (c.moveToNext()) {
			LineStation lineStation = new LineStation(c);
			mLineStations.put(lineStation.getRouteID(), lineStation);
			if (lineStation.getDirection())
				mLines.get(lineStation.getLineID()).add(lineStation);
		}
		c.close();
		db.close();
	}

	public synchronized List<Station> getAllStations() {
		// Returns a copy, so callers can iterate it without holding the lock.
		return new ArrayList<Station>(mStations.values());
	}

	public synchronized Station getStationByID(String stationId) {
		return mStations.get(stationId);
	}

	public synchronized Line getLineByID(String lineId) {
		return mLines.get(lineId);
	}

	public synchronized LineStation getLineStationByRouteID(String routeId) {
		return mLineStations.get(routeId);
	}

	/** The station nearest to the position, or null when none is loaded. */
	public synchronized Station getClosestStation(double latitude, double longitude) {
		Station closest = null;
		// Starting at Float.MAX_VALUE with a strict comparison keeps the earlier station on a tie.
		// With no stations loaded, the result is null.
		float closestDistance = Float.MAX_VALUE;
		float[] distance = new float[1];
		for (Station station : mStations.values()) {
			// distanceBetween writes the distance in metres into distance[0], reusing the same
			// array on every pass.
			Location.distanceBetween(latitude, longitude, station.getLatitude(), station.getLongitude(), distance);
			if (distance[0] < closestDistance) {
				closestDistance = distance[0];
				closest = station;
			}
		}
		return closest;
	}
}
