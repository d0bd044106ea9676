/*
 * An immutable row of the LineStation table, keyed by RouteID in StationManager.
 */
package info.britenix.rguidemetro.models;

import android.database.Cursor;

/**
 * One stop of a line in one direction. Its RouteID is what a route's Stations list holds.
 * DoorOpen: "-1" left, "1" right, "2" both sides, "0" listen to the announcement.
 */
public class LineStation {
	private final String routeID;
	private final String lineID;
	private final String stationID;
	private final String nextStaID;
	private final String doorOpen;
	private final boolean direction;

	public LineStation(Cursor c) {
		routeID = c.getString(c.getColumnIndexOrThrow("RouteID"));
		lineID = c.getString(c.getColumnIndexOrThrow("LineID"));
		stationID = c.getString(c.getColumnIndexOrThrow("StationID"));
		nextStaID = c.getString(c.getColumnIndexOrThrow("NextStaID"));
		doorOpen = c.getString(c.getColumnIndexOrThrow("DoorOpen"));
		// Any nonzero Direction is true. Only stops with a true direction are added to their Line,
		// while every stop can be reached by RouteID.
		direction = c.getInt(c.getColumnIndexOrThrow("Direction")) != 0;
	}

	public String getRouteID() {
		return routeID;
	}

	public String getStationID() {
		return stationID;
	}

	public String getLineID() {
		return lineID;
	}

	public String getNextStaID() {
		return nextStaID;
	}

	public String getDoorOpen() {
		return doorOpen;
	}

	/** true when the stop runs towards the line's DesSta. */
	public boolean getDirection() {
		return direction;
	}
}
