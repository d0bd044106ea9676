/*
 * Checks the city data layer against test city "1", prepared by load(NEAR_105) from MapTestBase.
 * It covers station, line and line-station lookup, the nearest station, route rows, and
 * CommonUtil's version and time rules.
 */
package info.britenix.rguidemetro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import info.britenix.rguidemetro.models.Line;
import info.britenix.rguidemetro.models.LineStation;
import info.britenix.rguidemetro.util.CommonUtil;
import info.britenix.rguidemetro.util.DBAdapter;
import info.britenix.rguidemetro.util.StationManager;

import org.junit.Test;

public class CityDataTest extends MapTestBase {
	@Test
	public void theLoadedCityFindsItsStationsLinesAndTheNearestStation() throws Exception {
		StationManager sm = StationManager.getSingleton();
		// Before this test loads a city, no station is held, so the nearest station is null.
		assertNull(sm.getClosestStation(NEAR_105[0], NEAR_105[1]));
		load(NEAR_105);
		sm.loadAllStations("1", app);
		assertEquals("105", sm.getClosestStation(NEAR_105[0], NEAR_105[1]).getStationID());
		// A second position picks 102, which shows that the search compares distances.
		assertEquals("102", sm.getClosestStation(31.2240, 121.4140).getStationID());
		for (int id = 101; id <= 108; id++)
			assertEquals(String.valueOf(id), sm.getStationByID(String.valueOf(id)).getStationID());
		Line one = sm.getLineByID("1");
		assertFalse(one.getCircle());
		assertEquals("101 102 103 104", one.get(0).getStationID() + " " + one.get(1).getStationID() + " "
				+ one.get(2).getStationID() + " " + one.get(3).getStationID());
		assertTrue(sm.getLineByID("2").getCircle());
		LineStation back = sm.getLineStationByRouteID("2207");
		assertEquals("107 106 2 -1", back.getStationID() + " " + back.getNextStaID() + " " + back.getLineID() + " " + back.getDoorOpen());
		assertFalse(back.getDirection());
	}

	@Test
	public void aPairHasItsRouteRowAndAnUnknownPairNone() throws Exception {
		load(NEAR_105);
		DBAdapter db = DBAdapter.getSingleton(app);
		db.open("1");
		Cursor route = db.queryRouteInfo("101", "106");
		assertTrue(route.moveToFirst());
		// Stations is stored as one "/"-joined string and is read back as is.
		assertEquals("1101/1102/-2103/2105/2106", route.getString(route.getColumnIndex("Stations")));
		assertEquals(1, route.getInt(route.getColumnIndex("ICTimes")));
		route.close();
		// There is no RouteInfo row from 101 to 108, so the cursor is empty rather than null.
		Cursor none = db.queryRouteInfo("101", "108");
		assertFalse(none.moveToFirst());
		none.close();
		db.close();
	}

	@Test
	public void versionAndDepartureTimeRules() {
		// 6.45 equals the shipped version and counts as new, because the comparison is >=.
		assertTrue(CommonUtil.isNewVer(app, 1, 6.45f));
		assertTrue(CommonUtil.isNewVer(app, 1, 7f));
		assertFalse(CommonUtil.isNewVer(app, 1, 6.4f));
		assertEquals("06:00", CommonUtil.correctTime("06:00"));
		assertEquals("23:59", CommonUtil.correctTime("23:59"));
		// Hours 24 and 25 wrap to 00 and 01; earlier hours pass through unchanged.
		assertEquals("00:15", CommonUtil.correctTime("24:15"));
		assertEquals("01:05", CommonUtil.correctTime("25:05"));
	}
}
