/*
 * Checks the deals bar of the map screen against a local stub server that serves deals read from a
 * TSV file. Each test opens the map through the loading screen and signals a station tap from the
 * page. It then waits for the deal manager's answer, which arrives off the main thread, before
 * checking the sliding bar. The server is started before and stopped after every test on the same
 * port, so no test sees another's server.
 */
package info.britenix.rguidemetro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpServer;

import info.britenix.rguidemetro.R;
import info.britenix.rguidemetro.models.DianpingDeal;
import info.britenix.rguidemetro.models.Station;
import info.britenix.rguidemetro.util.DianpingDealManager;
import info.britenix.rguidemetro.util.StationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.nio.file.Paths;
import java.util.List;

import servers.DealsServer;

public class DealsTest extends MapTestBase {
	private HttpServer server;

	@Before
	public void serve() throws Exception {
		// Started fresh for each test. The stop(0) in the @After frees the port at once, so the
		// next test's start can bind it again.
		server = DealsServer.start(18082, Paths.get("stubs/servers/deals.tsv"));
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/** The deals the manager holds for the station, once its answer has come. */
	private List<DianpingDeal> held(String stationId) throws InterruptedException {
		Station station = StationManager.getSingleton().getStationByID(stationId);
		await("the deals of " + stationId + " come", 10000, () -> !DianpingDealManager.getSingleton().getDealsOfStation(station).isEmpty());
		return DianpingDealManager.getSingleton().getDealsOfStation(station);
	}

	@Test
	public void aChosenStationShowsItsNearestDealAndTheBarOpensTheStation() throws Exception {
		openMap();
		page("selectStation-103");
		List<DianpingDeal> deals = held("103");
		assertEquals(2, deals.size());
		// The bar shows the first deal, so index 0 has to be the nearer one.
		assertTrue(deals.get(0).getDistance() < deals.get(1).getDistance());
		await("the bar opens", 5000, () -> shown(R.id.dianpingdeal));
		assertEquals("中心广场", text(R.id.dpstation));
		// The distance line is built from the first deal's own distance in metres.
		assertEquals("距离" + deals.get(0).getDistance() + "m", text(R.id.dpdistance));
		assertEquals("中心广场店 双人套餐", text(R.id.dpdealdesc));
		assertEquals("¥38", text(R.id.dpdealprice));
		click(R.id.dianpingdeal);
		// Clicking the bar starts the station screen with the chosen station's id as its extra.
		assertEquals("103", shadowOf(map).getNextStartedActivity().getStringExtra("stationid"));
	}

	@Test
	public void aLateAnswerAfterCancelStaysHiddenAndLongDealsAreCut() throws Exception {
		openMap();
		page("selectStation-105");
		click(R.id.cancel_sel);
		// held only waits for the answer to arrive. The idle that follows runs whatever it posted
		// to the main thread, so a hidden bar shows the cancel kept it hidden rather than the
		// answer still being on its way.
		held("105");
		idle();
		assertFalse(shown(R.id.dianpingdeal));
		page("selectStation-105"); // now held: shown at once
		assertTrue(shown(R.id.dianpingdeal));
		// The cut description is exactly 50 characters long, the trailing dots included.
		assertEquals(50, text(R.id.dpdealdesc).length());
		assertTrue(text(R.id.dpdealdesc).endsWith("..."));
		assertEquals("¥25.8", text(R.id.dpdealprice));
	}

	@Test
	public void noDealsNearNoBar() throws Exception {
		openMap();
		page("selectStation-101");
		// With no deals there is nothing to await, so a fixed one-second sleep gives the request
		// time before the check.
		Thread.sleep(1000);
		idle();
		assertFalse(shown(R.id.dianpingdeal));
	}
}
