/*
 * Shared base for the activity tests. It resets the app's cached singletons before every test,
 * launches the loading screen, and opens the map screen from the intent that screen hands on.
 * Tests then drive the map page by feeding it the page's rguide: signals. Much of the app works on
 * its own threads and posts back to the main looper, which Robolectric runs only when told. For
 * that reason next and await poll with idle() between short sleeps. The map fields and the
 * recorded-script list are shared state that each test sets afresh.
 */
package info.britenix.rguidemetro.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import info.britenix.rguidemetro.R;
import info.britenix.rguidemetro.util.CommonUtil;
import info.britenix.rguidemetro.util.DianpingDealManager;
import info.britenix.rguidemetro.util.DownloadManager;
import info.britenix.rguidemetro.util.StationManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the app as Android does: the loading screen first, then the map screen it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public abstract class MapTestBase {
	/** A position nearest to 北门 (105). */
	static final double[] NEAR_105 = { 31.2449, 121.4203 };

	/**
	 * Cast to the app's own application class so tests can reach its location client and its last
	 * known latitude.
	 */
	MyLocation app;
	ActivityController<BriteNixLoading> loading;
	/**
	 * Set by openMap and replaced whenever a test opens the map again, so it always holds the
	 * newest instance.
	 */
	ActivityController<MetroMap> screen;
	MetroMap map;

	@Before
	public void freshProcess() throws Exception {
		app = (MyLocation) RuntimeEnvironment.getApplication();
		// Static fields outlive each test's application. Clearing the cached managers by
		// reflection stops one test's city data, stations and deals from reaching the next.
		for (Class<?> c : new Class<?>[] { DownloadManager.class, StationManager.class, DianpingDealManager.class }) {
			Field singleton = c.getDeclaredField("singleton");
			singleton.setAccessible(true);
			singleton.set(null, null);
		}
		// Clears the update-notified flag so every test can see the update dialog again.
		CommonUtil.setIsNotifyUpdate(false);
		// The recorded-script list is static as well, and is emptied for the same reason.
		RecordingWebView.loaded.clear();
	}

	/** Starts the loading screen as the launcher does, once the location client has the position, if one is given. */
	Intent load(double... position) throws InterruptedException {
		if (position.length > 0) { // the client has its fix before the screen's short wait for one begins
			app.mLocationClient.start();
			moveTo(position[0], position[1]);
		}
		loading = Robolectric.buildActivity(BriteNixLoading.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		// The loading screen's own wait takes several seconds, hence the fifteen-second limit.
		return next(loading.get(), 15000);
	}

	void moveTo(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// Robolectric's location manager hands the simulated fix to its registered listeners; the
		// idle runs whatever they posted to the main thread.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
	}

	/** The next activity that the screen starts, waiting up to ms for its threads; null if none. */
	static Intent next(Activity from, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		Intent next;
		// Stops at the first activity started, or returns null when time runs out. The idle
		// between tries lets posted work do the starting.
		while ((next = shadowOf(from).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(50);
		}
		return next;
	}

	/** Waits up to ms, running the main thread, until what one of the app's threads sets holds; fails if it never does. */
	static void await(String what, long ms, BooleanSupplier holds) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		// The condition is checked after each idle, so work that was already posted counts before
		// any sleep. Once the time has passed, the assertion fails with the given message.
		for (idle(); !holds.getAsBoolean(); idle()) {
			assertTrue(what, System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	MetroMap openMap(Intent fromLoading) {
		screen = Robolectric.buildActivity(MetroMap.class, fromLoading).setup();
		map = screen.get();
		return map;
	}

	MetroMap openMap() throws InterruptedException {
		return openMap(load(NEAR_105));
	}

	/** The page's signal, as the page navigates to it. */
	void page(String signal) {
		WebView view = (WebView) map.findViewById(R.id.webView1);
		// The page signals by navigating to an rguide: address, which the map's WebViewClient
		// intercepts. Calling that client directly feeds the signal without any page running.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "rguide:" + signal);
		idle();
	}

	/** Taps the stations on the page, one after the other. */
	void tap(String... stationIds) {
		for (String id : stationIds)
			page("selectStation-" + id);
	}

	void click(int id) {
		map.findViewById(id).performClick();
		idle();
	}

	String text(int id) {
		return ((TextView) map.findViewById(id)).getText().toString();
	}

	/** Whether the sliding panel is in view. */
	boolean shown(int id) {
		// A sliding panel counts as shown when its top lies below the screen's top edge; a top of
		// zero or less means it is out of view.
		return map.findViewById(id).getTop() > 0;
	}

	/** The scripts loaded, but for the my-station marks that the map's threads post at any time. */
	List<String> scripts() {
		List<String> scripts = new ArrayList<String>(RecordingWebView.loaded);
		// The map's location thread posts these marks at any moment, so they are dropped to keep
		// the positions of the other scripts predictable.
		scripts.removeIf(script -> script.startsWith("javascript:displayMyStation("));
		return scripts;
	}

	String lastScript() {
		// Throws when no script besides the my-station marks has been loaded.
		return scripts().get(scripts().size() - 1);
	}

	static void idle() {
		// Runs every task already due on the main looper; tasks scheduled for later stay queued.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
