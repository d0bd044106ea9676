/*
 * Keeps one City record per city whose data has been unpacked. parseLocalCityData fills it, and it
 * is read by CityID from any thread.
 */
package info.britenix.rguidemetro.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import info.britenix.rguidemetro.models.City;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The cities whose data is on the device. */
public class DownloadManager {
	private static DownloadManager singleton;

	private final Map<Integer, City> mCities = new ConcurrentHashMap<Integer, City>();

	public static synchronized DownloadManager getSingleton() {
		if (singleton == null)
			singleton = new DownloadManager();
		return singleton;
	}

	public int size() {
		return mCities.size();
	}

	public City getCityByID(int cityId) {
		return mCities.get(cityId);
	}

	/** Reads the City record of the unpacked data of cityId. */
	public void parseLocalCityData(Context context, String cityId) {
		SQLiteDatabase db = DBAdapter.openDatabase(context, cityId);
		Cursor c = db.rawQuery("SELECT * FROM City", null);
		// Only the first row is used, and an empty City table adds nothing. The map key is the
		// CityID column, not the cityId argument.
		if (c.moveToFirst()) {
			City city = new City(c);
			mCities.put(city.getCityID(), city);
		}
		c.close();
		// This opens and closes its own connection, separate from DBAdapter's shared one.
		db.close();
	}
}
