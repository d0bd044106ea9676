/*
 * Drives the loading screen as on a real launch. On first start it unpacks the city data, shows a
 * wait toast, and after a minimum wait starts the map screen with the city id and the position.
 * When there is no fix, the position is -1 for both values. Later starts copy again only when the
 * stored data version is older, as with 6.4 against 6.45. Every test begins from the fresh state
 * that MapTestBase sets up, so no data exists until load runs.
 */
package info.britenix.rguidemetro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import info.britenix.rguidemetro.R;
import info.britenix.rguidemetro.simcpux.AppRegister;
import info.britenix.rguidemetro.util.DownloadManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

public class LoadingTest extends MapTestBase {
	@Test
	public void firstStartUnpacksTheDataAndOpensTheMapWithoutPositionAfterTheWait() throws Exception {
		long start = System.currentTimeMillis();
		Intent map = load();
		// The map is handed over only after at least five seconds have passed since the launch.
		assertTrue(System.currentTimeMillis() - start >= 5000);
		assertEquals(app.getString(R.string.copyfilewaitnotify), ShadowToast.getTextOfLatestToast());
		assertEquals(MetroMap.class.getName(), map.getComponent().getClassName());
		assertEquals(1, map.getIntExtra("city_id", 0));
		// load() was given no position, so both coordinates carry -1 as the no-fix mark.
		assertEquals(-1, map.getDoubleExtra("latitude", 0), 0);
		assertEquals(-1, map.getDoubleExtra("longitude", 0), 0);
		// The loading screen finishes only after it has started the map, and possibly from another
		// thread, so this is awaited rather than checked at once.
		await("the loading screen finishes", 5000, () -> loading.get().isFinishing());
		assertEquals("6.45", DownloadManager.getSingleton().getCityByID(1).getLocalVersion());
		assertTrue(new File(app.getFilesDir(), "1/1_b/route_map_v5_zht.htm").exists());
		// app indexing and analytics ran on start and stop
		loading.pause().stop();
		// Robolectric keeps every log call, so the whole log is searched as one string.
		String log = ShadowLog.getLogs().toString();
		assertTrue(log.contains("start http://schema.org/ViewAction BriteNixLoading Page"));
		assertTrue(log.contains("end http://schema.org/ViewAction BriteNixLoading Page"));
	}

	@Test
	public void laterStartWithCurrentDataCopiesNothingAndHandsOnThePosition() throws Exception {
		load(NEAR_105);
		// Resetting here means only toasts from the second start are counted.
		ShadowToast.reset();
		Intent map = load();
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(NEAR_105[0], map.getDoubleExtra("latitude", 0), 0);
		assertEquals(NEAR_105[1], map.getDoubleExtra("longitude", 0), 0);
	}

	@Test
	public void olderDataIsCopiedAgain() throws Exception {
		load(NEAR_105);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getFilesDir() + "/1/1.rgd", null, SQLiteDatabase.OPEN_READWRITE);
		// Setting the stored version below 6.45 makes the next start treat its data as older and
		// copy it again.
		db.execSQL("UPDATE City SET Version = '6.4'");
		db.close();
		ShadowToast.reset();
		load(NEAR_105);
		assertEquals(app.getString(R.string.copyfilewaitnotify), ShadowToast.getTextOfLatestToast());
		assertEquals("6.45", DownloadManager.getSingleton().getCityByID(1).getLocalVersion());
	}

	@Test
	public void failedCopyShowsTheErrorAndTheMapStaysClosed() throws Exception {
		new File(app.getFilesDir(), "1.zip").mkdirs(); // the copy can't be written
		loading = Robolectric.buildActivity(BriteNixLoading.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		// Seven seconds covers the minimum wait; a failed copy never starts the map.
		assertNull(next(loading.get(), 7000));
		await("the error is shown", 5000, () -> "Error occured while preparing data.".equals(ShadowToast.getTextOfLatestToast()));
		// lets the loading screen's waiting thread end
		Field ready = BriteNixLoading.class.getDeclaredField("mbFileReady");
		ready.setAccessible(true);
		// The flag is private, so it is set through reflection on the running screen.
		ready.set(loading.get(), true);
	}

	@Test
	public void theMessagingAppsRefreshRegistersTheAppId() {
		// The refresh broadcast goes to the app's receiver, whose registration call writes the log
		// line checked below.
		app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		idle();
		assertTrue(ShadowLog.getLogs().toString().contains("registerApp YOUR_WECHAT_APP_ID"));
	}
}
