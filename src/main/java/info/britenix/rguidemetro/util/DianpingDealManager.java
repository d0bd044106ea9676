/*
 * Caches deals per city and station, and fetches missing ones on a new thread. setContext and
 * setCity must be called before getDealsOfStation. A miss returns an empty list at once. The
 * worker later stores the reply and, on the UI thread, shows its first deal on MetroMap if
 * presenting is still on.
 */
package info.britenix.rguidemetro.util;

import info.britenix.rguidemetro.R;
import info.britenix.rguidemetro.activities.MetroMap;
import info.britenix.rguidemetro.models.City;
import info.britenix.rguidemetro.models.DianpingDeal;
import info.britenix.rguidemetro.models.Station;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Deals near the stations, from the deals service. Deals that arrive after a station was chosen
 * are shown on the map screen only while presentToUI is still true.
 */
public class DianpingDealManager {
	private static DianpingDealManager singleton;

	private MetroMap mMetroMap;
	private City mCity;
	private volatile boolean mPresentToUI;
	private final Map<String, ArrayList<DianpingDeal>> mDeals = new ConcurrentHashMap<String, ArrayList<DianpingDeal>>();

	public static synchronized DianpingDealManager getSingleton() {
		if (singleton == null)
			singleton = new DianpingDealManager();
		return singleton;
	}

	public void setContext(MetroMap metroMap) {
		mMetroMap = metroMap;
	}

	public void setCity(City city) {
		mCity = city;
	}

	public void setPresentToUI(boolean presentToUI) {
		mPresentToUI = presentToUI;
	}

	/**
	 * The deals already held for the station, nearest first. Otherwise an empty list, while the
	 * deals are asked for off the UI thread.
	 */
	public ArrayList<DianpingDeal> getDealsOfStation(final Station station) {
		// An example key: city 1 and station 105 give "1_105".
		final String key = mCity.getCityID() + "_" + station.getStationID();
		ArrayList<DianpingDeal> deals = mDeals.get(key);
		if (deals != null)
			return deals;
		// The screen is captured now, so a later setContext does not change where this reply goes.
		final MetroMap metroMap = mMetroMap;
		new Thread() {
			@Override
			public void run() {
				final ArrayList<DianpingDeal> found = new ArrayList<DianpingDeal>();
				try {
					String url = metroMap.getString(R.string.deals_url) + "?lat=" + station.getLatitude() + "&lng=" + station.getLongitude();
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
					// one deal a line: distance in metres, price, description
					for (String line = in.readLine(); line != null; line = in.readLine()) {
						// A limit of 3 keeps any tabs inside the description.
						// "120<tab>35.5<tab>Text" gives distance 120 and price 35.5.
						String[] fields = line.split("\t", 3);
						found.add(new DianpingDeal(station, Integer.parseInt(fields[0]), fields[2], Double.parseDouble(fields[1])));
					}
					in.close();
				} catch (Exception e) {
					// Any failure, including one bad line, drops the whole reply and caches
					// nothing, so the next call for this station asks again.
					return;
				}
				// An empty reply is cached too, so a station without deals is not asked for again.
				mDeals.put(key, found);
				if (found.size() > 0) {
					metroMap.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// This is read when the UI thread runs the task, not when the request
							// started. The deal shown is the first line the service sent.
							if (mPresentToUI)
								metroMap.showDPDealBar(found.get(0));
						}
					});
				}
			}
		}.start();
		return new ArrayList<DianpingDeal>();
	}
}
