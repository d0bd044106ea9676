/*
 * Static helpers shared by the screens and the managers. They cover where city data lives,
 * unpacking a city zip there, comparing a data version with the shipped one, turning stored times
 * past midnight into clock times, asking the update service for a newer app, and picking a name by
 * locale. isNotifyUpdate is a process-wide flag that is only set and read through its accessors.
 */
package info.britenix.rguidemetro.util;

import android.content.Context;

import info.britenix.rguidemetro.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CommonUtil {
	/** Version of the city data that the app ships; its zip marks it with an empty file of this name. */
	private static final float SHIPPED_DATA_VERSION = 6.45f;

	private static boolean isNotifyUpdate = false;

	/** Folder that holds each city's zip and its unpacked data. */
	public static String getDataPath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	/** Unpacks <dataPath>/<cityId>.zip into <dataPath>. */
	public static void extractStationFile(Context context, int cityId) throws IOException {
		String dataPath = getDataPath(context);
		ZipInputStream zip = new ZipInputStream(new FileInputStream(dataPath + "/" + cityId + ".zip"));
		byte[] buffer = new byte[8192];
		for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
			// Entry names resolve against dataPath, so an entry "1/1.rgd" ends up at the path
			// DBAdapter opens for city "1".
			File file = new File(dataPath, entry.getName());
			if (entry.isDirectory()) {
				file.mkdirs();
				continue;
			}
			// Parent folders are made here too, because a zip need not contain directory entries.
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			for (int length = zip.read(buffer); length > 0; length = zip.read(buffer))
				out.write(buffer, 0, length);
			out.close();
		}
		zip.close();
	}

	/** true when the local data of the city is not older than the data the app ships. */
	public static boolean isNewVer(Context context, int cityId, float localVersion) {
		// Context and cityId are not used. 6.45 and 7 give true; 6.4 gives false.
		return localVersion >= SHIPPED_DATA_VERSION;
	}

	/** Departure times after midnight are stored past 24:00; 24:15 is shown as 00:15. */
	public static String correctTime(String time) {
		String[] parts = time.split(":");
		int hour = Integer.parseInt(parts[0]);
		// Hours below 24 return the text untouched. "25:05" gives hour 1 and becomes "01:05".
		if (hour < 24)
			return time;
		return String.format(Locale.US, "%02d:%s", hour - 24, parts[1]);
	}

	public static boolean getIsNotifyUpdate() {
		return isNotifyUpdate;
	}

	public static void setIsNotifyUpdate(boolean notified) {
		isNotifyUpdate = notified;
	}

	/**
	 * Asks the update service for the newest version: its download address when its versionCode
	 * is above this app's, "" when not, "networkerr" when the service can't be asked or answers
	 * nonsense.
	 */
	public static String getLatestVersionUrl(Context context) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(context.getString(R.string.update_url)).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			Properties latest = new Properties();
			InputStream in = conn.getInputStream();
			latest.load(in);
			in.close();
			// A missing versionCode becomes "", so parseInt throws and the method answers
			// "networkerr". It answers the same after a 5-second connect or read timeout.
			int latestCode = Integer.parseInt(latest.getProperty("versionCode", "").trim());
			int ownCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			// For example, versionCode 12 against an installed 11 returns the url property, and 11
			// against 11 returns "".
			return latestCode > ownCode ? latest.getProperty("url", "").trim() : "";
		} catch (Exception e) {
			return "networkerr";
		}
	}

	/** The name for the context's locale, chosen as MetroMap chooses its page and icons. */
	public static String pickName(Context context, String simplified, String traditional, String english) {
		Locale locale = context.getResources().getConfiguration().locale;
		// Locale.equals compares every field. zh_TW and plain en match, but en_US does not and
		// falls through to the simplified name.
		if (locale.equals(Locale.TRADITIONAL_CHINESE))
			return traditional;
		if (locale.equals(Locale.ENGLISH))
			return english;
		return simplified;
	}
}
