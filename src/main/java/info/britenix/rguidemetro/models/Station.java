/*
 * An immutable row of the Station table: the id, names in three languages, a map-page position and
 * a geographic position. The name returned depends on the caller's locale.
 */
package info.britenix.rguidemetro.models;

import android.content.Context;
import android.database.Cursor;

import info.britenix.rguidemetro.util.CommonUtil;

import java.io.Serializable;

/** A station of the city; MapX and MapY place it on the map page. */
public class Station implements Serializable {
	/**
	 * Fixed so that the serialized form keeps the same id when the class is recompiled.
	 */
	private static final long serialVersionUID = 1L;

	private final String stationID;
	private final String name;
	private final String nameZht;
	private final String nameEn;
	private final float mapX;
	private final float mapY;
	/**
	 * Used by StationManager.getClosestStation and by the deals request, which sends them as lat
	 * and lng.
	 */
	private final double latitude;
	private final double longitude;

	public Station(Cursor c) {
		stationID = c.getString(c.getColumnIndexOrThrow("StationID"));
		name = c.getString(c.getColumnIndexOrThrow("Name"));
		nameZht = c.getString(c.getColumnIndexOrThrow("NameZht"));
		nameEn = c.getString(c.getColumnIndexOrThrow("NameEn"));
		// Read as floats from MapX and MapY; they place the station on the map page, not on the
		// globe.
		mapX = c.getFloat(c.getColumnIndexOrThrow("MapX"));
		mapY = c.getFloat(c.getColumnIndexOrThrow("MapY"));
		latitude = c.getDouble(c.getColumnIndexOrThrow("Latitude"));
		longitude = c.getDouble(c.getColumnIndexOrThrow("Longitude"));
	}

	public String getStationID() {
		return stationID;
	}

	public String getName(Context context) {
		return CommonUtil.pickName(context, name, nameZht, nameEn);
	}

	public float getMapX() {
		return mapX;
	}

	public float getMapY() {
		return mapY;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
