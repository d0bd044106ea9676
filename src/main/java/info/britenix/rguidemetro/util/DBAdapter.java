/*
 * A process-wide holder of one read-only connection to a city database, opened by open and closed
 * by close. StationManager and DownloadManager call its static opener directly.
 */
package info.britenix.rguidemetro.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** The city database <dataPath>/<id>/<id>.rgd (SQLite). */
public class DBAdapter {
	private static DBAdapter singleton;

	private Context mContext;
	private SQLiteDatabase mDb;

	public static synchronized DBAdapter getSingleton(Context context) {
		if (singleton == null)
			singleton = new DBAdapter();
		// Each call stores the application context, so the singleton never holds on to an
		// activity.
		singleton.mContext = context.getApplicationContext();
		return singleton;
	}

	static SQLiteDatabase openDatabase(Context context, String cityId) {
		String path = CommonUtil.getDataPath(context) + "/" + cityId + "/" + cityId + ".rgd";
		return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
	}

	/**
	 * Must run before queryRouteInfo or close, which both use mDb.
	 */
	public void open(String cityId) {
		mDb = openDatabase(mContext, cityId);
	}

	/** The RouteInfo row from ori to des; the cursor is empty when there is none. */
	public Cursor queryRouteInfo(String ori, String des) {
		return mDb.rawQuery("SELECT * FROM RouteInfo WHERE OriStaID = ? AND DesStaID = ?", new String[] { ori, des });
	}

	public void close() {
		mDb.close();
	}
}
