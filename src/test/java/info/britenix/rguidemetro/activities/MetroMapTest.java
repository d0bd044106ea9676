/*
 * Checks the map screen through its page signals, its buttons and direct route loading, against
 * the test city data that the loading screen unpacks. Taps follow a cycle: the first station picks
 * the destination and opens the route area. The second loads the route from that station and shows
 * the result, and a third starts a new selection. Fare tests edit the city database in place.
 * RouteInfo changes show on the next loadRoute, while City rate changes only show after the city
 * data is parsed again and a new map is opened.
 */
package info.britenix.rguidemetro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import info.britenix.rguidemetro.R;
import info.britenix.rguidemetro.util.DownloadManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class MetroMapTest extends MapTestBase {
	@Test
	@Config(qualifiers = "zh-rTW")
	public void theMapPageOfTheCityLoadsInTheTraditionalVersion() throws Exception {
		openMap();
		// The first address loaded is the page itself, and the zh-rTW qualifier picks the city's
		// _zht page.
		assertEquals("file://" + app.getFilesDir() + "/1/1_b/route_map_v5_zht.htm", scripts().get(0));
		assertTrue(ShadowLog.getLogs().toString().contains("onAdFailed"));
		page("selectStation-104");
		assertEquals("从哪里到東湖？", text(R.id.wheretowhere));
	}

	@Test
	public void withoutCityDataTheMapGoesBackToTheLoadingScreen() {
		// The intent names city 1, but load never ran, so no city data exists.
		MetroMap map = Robolectric.buildActivity(MetroMap.class, new Intent().putExtra("city_id", 1)).setup().get();
		assertEquals(BriteNixLoading.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		assertTrue(map.isFinishing());
	}

	@Test
	public void twoTapsLoadTheRouteAndAThirdStartsOver() throws Exception {
		openMap();
		page("selectStation-106");
		assertTrue(shown(R.id.route_area));
		assertEquals("从哪里到体育馆？", text(R.id.wheretowhere));
		// The station mark is second from last because one more script follows it.
		assertEquals("javascript:setSSURL('#106')", scripts().get(scripts().size() - 2));
		page("selectStation-101");
		assertFalse(shown(R.id.route_area));
		assertTrue(shown(R.id.route_result));
		assertEquals("从西站到体育馆，共4站,换乘1次,约需16分钟到达,单程票¥4", text(R.id.turn_to_result));
		assertEquals(" 16分钟", text(R.id.tvtime));
		assertEquals(" 06:00", text(R.id.tvfirsttime));
		assertEquals("/23:30", text(R.id.tvlasttime));
		// Checked with contains rather than as the last script, because displayStation is loaded
		// after it.
		assertTrue(RecordingWebView.loaded.contains("javascript:setSSURL('#101,106,101,102,-103,105,106')"));
		assertEquals("javascript:displayStation()", lastScript());

		page("selectStation-105");
		assertFalse(shown(R.id.route_result));
		assertEquals("从哪里到北门？", text(R.id.wheretowhere));
		page("selectStation-105"); // the destination again keeps only the destination
		assertFalse(shown(R.id.route_result));
		assertTrue(shown(R.id.route_area));
	}

	@Test
	public void theRouteRowsShowStartTransfersAndEndWithTheirDoors() throws Exception {
		openMap();
		map.loadRoute("101", "106");
		idle();
		// The five rows are start, ride, transfer, ride and end. row() reads each one as its icon
		// resource names followed by its texts.
		assertEquals(5, ((TableLayout) map.findViewById(R.id.tbRoute)).getChildCount());
		assertEquals("icon_str_item icon_door_left 西站", row(0));
		assertEquals("icon_line 1号线(东湖方向)，经过2站", row(1));
		assertEquals("icon_change_item icon_door_double 中心广场", row(2));
		assertEquals("icon_line 2号线(环线)(北门方向)，经过2站", row(3));
		assertEquals("icon_end_item icon_door_listen 体育馆", row(4));
		map.loadRoute("107", "101"); // the circle line's other way, then line 1 towards its start
		idle();
		assertEquals("icon_line 2号线(环线)(中心广场方向)，经过1站", row(1));
		assertEquals("icon_line 1号线(西站方向)，经过2站", row(3));
		// The slash before the last-train time becomes a space, so the value reads in the same
		// form as the first-train time.
		assertEquals(" 00:10", text(R.id.tvlasttime).replace("/", " "));
	}

	@Test
	public void aPairWithoutRouteShowsNoRoute() throws Exception {
		openMap();
		tap("108", "101");
		// The test data has no route between 108 and 101, so the second tap brings up the no-route
		// alert and leaves the result hidden.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.errNoRoute), shadowOf(dialog).getMessage().toString());
		assertFalse(shown(R.id.route_result));
	}

	@Test
	public void faresFollowTheCityRatesOrTheRoutesOwnColumns() throws Exception {
		openMap();
		map.loadRoute("101", "102");
		assertEquals("单程票: 成人 ¥3 优惠 ¥1.5", text(R.id.price));
		assertEquals("交通卡: 成人 ¥2.7 优惠 ¥1.3", text(R.id.price_card).trim());
		// a single fare column of its own is not enough: the city rates stay
		sql("UPDATE RouteInfo SET FareCard = 3 WHERE OriStaID = '101' AND DesStaID = '102'");
		map.loadRoute("101", "102");
		assertEquals("交通卡: 成人 ¥2.7 优惠 ¥1.3", text(R.id.price_card).trim());
		// A fare of '0' turns the single-ticket and card prices into N/A, including the end of the
		// summary line.
		sql("UPDATE RouteInfo SET Fare = '0' WHERE OriStaID = '101' AND DesStaID = '102'");
		map.loadRoute("101", "102");
		assertEquals("单程票: 成人 N/A 优惠 N/A", text(R.id.price));
		assertEquals("交通卡: 成人 N/A优惠 N/A", text(R.id.price_card));
		assertTrue(text(R.id.turn_to_result).endsWith("单程票N/A"));
		map.loadRoute("101", "104"); // two or more columns of its own
		assertEquals("单程票: 成人 ¥4 优惠 ¥2", text(R.id.price));
		assertEquals("交通卡: 成人 ¥3.6 优惠 ¥1.8", text(R.id.price_card).trim());
		// A non-zero student rate adds a student price to the card line. It shows only after
		// parseLocalCityData and a freshly opened map.
		sql("UPDATE City SET RateStudent = 0.5");
		DownloadManager.getSingleton().parseLocalCityData(app, "1");
		openMap(map.getIntent()).loadRoute("101", "103");
		assertEquals("交通卡: 成人 ¥2.7 优惠 ¥1.3 学生 ¥1.5", text(R.id.price_card));
		// With every rate at zero, only the adult single fare remains and the whole card line is
		// hidden.
		sql("UPDATE City SET RateConce = 0, RateCard = 0, RateCardConce = 0, RateStudent = 0");
		DownloadManager.getSingleton().parseLocalCityData(app, "1");
		openMap(map.getIntent()).loadRoute("101", "102");
		assertEquals("单程票: 成人 N/A", text(R.id.price));
		assertEquals(View.GONE, map.findViewById(R.id.price_card).getVisibility());
	}

	@Test
	public void city97WorksOutItsCardFaresFromTheSingleFare() throws Exception {
		// City 97 gets a copy of city 1's database under its own id. Its card prices are derived
		// from the single fare: here 4 adult, 2 concession and 3 student.
		Intent intent = load(NEAR_105);
		File city97 = new File(app.getFilesDir(), "97/97.rgd");
		city97.getParentFile().mkdirs();
		Files.copy(new File(app.getFilesDir(), "1/1.rgd").toPath(), city97.toPath());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(city97.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("UPDATE City SET CityID = 97");
		db.close();
		DownloadManager.getSingleton().parseLocalCityData(app, "97");
		openMap(intent.putExtra("city_id", 97)).loadRoute("101", "106");
		assertEquals("单程票: 成人 ¥4", text(R.id.price));
		assertEquals("交通卡: 成人 ¥4 优惠 ¥2 学生 ¥3", text(R.id.price_card));
	}

	@Test
	public void detailViewCancelHideDivAndWholeLine() throws Exception {
		openMap();
		tap("104", "101");
		// Opening the detail view hides the title bar; the back button restores the scroll view.
		click(R.id.turn_to_result);
		assertEquals(View.VISIBLE, map.findViewById(R.id.detail_result).getVisibility());
		assertEquals(View.GONE, map.findViewById(R.id.title).getVisibility());
		click(R.id.back_main_btn);
		assertEquals(View.GONE, map.findViewById(R.id.detail_result).getVisibility());
		assertEquals(View.VISIBLE, map.findViewById(R.id.scrView).getVisibility());

		page("selectStation-104");
		// Cleared so the check below sees only the scripts loaded by the cancel.
		RecordingWebView.loaded.clear();
		click(R.id.cancel_sel);
		assertFalse(shown(R.id.route_area));
		assertTrue(RecordingWebView.loaded.contains("javascript:hideDiv()"));
		assertEquals(View.VISIBLE, map.findViewById(R.id.forum_entrance).getVisibility());

		tap("103", "101");
		// The page's own hideDiv signal clears the selection in the same way the cancel button
		// does.
		page("hideDiv");
		assertFalse(shown(R.id.route_result));
		page("selectStation-107"); // the cleared selection starts anew
		assertEquals("从哪里到南桥？", text(R.id.wheretowhere));

		page("selectLine-2");
		// The line signal loads the line's stations into the page as a single setSSURL script.
		assertTrue(RecordingWebView.loaded.contains("javascript:setSSURL('#0,103,105,106,107,0')"));
	}

	@Test
	public void aRouteIsFavouritedAndRemovedAgain() throws Exception {
		openMap();
		tap("104", "101");
		assertEquals("收藏", text(R.id.tv_fav));
		click(R.id.favTo_img);
		assertEquals("已收藏", text(R.id.tv_fav));
		assertEquals(R.drawable.icon_remove_from_favourite_stat, icon(R.id.favTo_img));
		// Favourites live in a preference file per city, keyed start_end; the taps 104 then 101
		// give the route 101 to 104.
		assertTrue(app.getSharedPreferences("favorite_Route_1", 0).contains("101_104"));
		click(R.id.favTo_img);
		assertEquals("收藏", text(R.id.tv_fav));
		assertEquals(R.drawable.icon_add_to_favourite_stat, icon(R.id.favTo_img));
		assertFalse(app.getSharedPreferences("favorite_Route_1", 0).contains("101_104"));
	}

	@Test
	public void theNearestStationOpensInAMapAppOrFillsTheMissingEnd() throws Exception {
		openMap();
		click(R.id.location_img);
		// The nearest station's location is sent out as a geo address at zoom 17.
		assertEquals(Uri.parse("geo:31.245,121.42?z=17"), shadowOf(map).getNextStartedActivity().getData());
		shadowOf(app).checkActivities(true); // no map app
		click(R.id.location_img);
		assertEquals(app.getString(R.string.gotomaperr), ShadowToast.getTextOfLatestToast());

		page("selectStation-104");
		// With only the destination chosen, this button fills the start with the nearest station,
		// 105, and loads the route at once.
		click(R.id.mylocation_btn);
		assertTrue(shown(R.id.route_result));
		assertTrue(text(R.id.turn_to_result).startsWith("从北门到东湖"));
		assertTrue(RecordingWebView.loaded.contains("javascript:selectStationFromAndroid('mynear#')"));
	}

	@Test
	public void withoutAPositionThereIsNoNearestStation() throws Exception {
		// load() without a position opens the map with no fix.
		openMap(load());
		click(R.id.location_img);
		assertEquals(app.getString(R.string.notfindlocation), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		click(R.id.mylocation_btn);
		assertEquals(app.getString(R.string.positionfailed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void goMapOffersTheDestinationToTheKeptMapApp() throws Exception {
		openMap();
		tap("104", "101");
		// The button does not take the first app that resolves, so it shows a toast and starts
		// nothing. The second app is taken and offered through a chooser.
		mapApp("com.example.othermaps");
		click(R.id.go_map);
		assertEquals(app.getString(R.string.plsinstallemailapp), ShadowToast.getTextOfLatestToast());
		// Clears earlier starts so that the chooser is the next activity found.
		shadowOf(map).clearNextStartedActivities();
		mapApp("com.baidu.BaiduMap");
		click(R.id.go_map);
		Intent chooser = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertNull("the offer alone is started", shadowOf(map).getNextStartedActivity());
		Intent offered = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.baidu.BaiduMap", offered.getPackage());
		assertEquals(Uri.parse("geo:31.225,121.46?z=17"), offered.getData());
	}

	@Test
	public void myStationFollowsThePosition() throws Exception {
		openMap();
		// Runs the main-looper tasks scheduled within the next second, which include the first
		// my-station mark.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(RecordingWebView.loaded.contains("javascript:displayMyStation('1200.0#1100.0')"));
		assertEquals("javascript:showMyLocation()", lastScript());
		moveTo(31.2452, 121.4598); // nearest to 南桥 (107)
		await("my station moves to 南桥", 8000, () -> RecordingWebView.loaded.contains("javascript:displayMyStation('1800.0#1100.0')"));

		// Held in a local variable so the join and the check apply to the thread that ran before
		// the stop.
		Thread following = map.lThread;
		screen.pause().stop();
		following.join(5000);
		assertFalse("the position is not followed while the map is stopped", following.isAlive());
		screen.restart().start().resume();
		// Cleared so that only marks posted after the map comes back are found.
		RecordingWebView.loaded.clear();
		moveTo(NEAR_105[0], NEAR_105[1]);
		await("my station follows again once the map is back", 8000, () -> RecordingWebView.loaded.contains("javascript:displayMyStation('1200.0#1100.0')"));
		// Destroying the map must also end the following thread.
		screen.pause().stop().destroy();
		map.lThread.join(5000);
		assertFalse(map.lThread.isAlive());
	}

	@Test
	public void backClosesTheDetailThenTheResultThenAsksToExit() throws Exception {
		openMap();
		tap("104", "101");
		click(R.id.turn_to_result);
		back();
		assertEquals(View.GONE, map.findViewById(R.id.detail_result).getVisibility());
		back();
		assertFalse(shown(R.id.route_result));
		back();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.exit), shadowOf(dialog).getMessage().toString());
		assertFalse("the map stays while it asks", map.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(map.isFinishing());
		moveTo(31.2452, 121.4598); // the location client is stopped
		// The stored latitude still equals NEAR_105, so the later move never reached the app.
		assertEquals(NEAR_105[0], app.latitude, 0);
	}

	private void back() {
		// Sends both the down and the up event, the way a real key press arrives.
		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	private void sql(String update) {
		// Writes straight into city 1's unpacked database, using its own connection for each
		// update.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getFilesDir() + "/1/1.rgd", null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL(update);
		db.close();
	}

	private void mapApp(String packageName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Map";
		// Robolectric resolves only an intent equal to the one registered, so this address has to
		// match what go_map sends for the route's destination.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:31.225,121.46?z=17")), info);
	}

	private int icon(int id) {
		// Robolectric records the resource each drawable was created from, which gives back its id
		// for comparison.
		return shadowOf(((ImageView) map.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** A route row as its icons' names and its texts. */
	private String row(int i) {
		StringBuilder cells = new StringBuilder();
		cells(((TableLayout) map.findViewById(R.id.tbRoute)).getChildAt(i), cells);
		return cells.toString().trim();
	}

	private void cells(View view, StringBuilder cells) {
		// Walks the row depth-first. A view with a background counts as an icon and adds its
		// resource entry name; any other leaf is read as a TextView.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				cells(((ViewGroup) view).getChildAt(i), cells);
		} else if (view.getBackground() != null) {
			cells.append(app.getResources().getResourceEntryName(shadowOf(view.getBackground()).getCreatedFromResId())).append(' ');
		} else {
			cells.append(((TextView) view).getText()).append(' ');
		}
	}
}
