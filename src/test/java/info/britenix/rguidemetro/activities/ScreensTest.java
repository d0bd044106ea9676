/*
 * Opens each secondary screen that the map starts, then checks what it shows and what it hands
 * back. screen() takes the intent the map has just started, checks its target class and builds
 * that activity from it, so the new screen sees the same extras the map put in. Results such as a
 * tapped favourite or a chosen search route land on the same map instance. They are checked
 * through the map's texts.
 */
package info.britenix.rguidemetro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import info.britenix.rguidemetro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The screens that the map screen opens, each from its own button or page signal. */
public class ScreensTest extends MapTestBase {
	/**
	 * Consumes the next started activity, so each call must directly follow the click that starts
	 * the screen; it throws if nothing was started.
	 */
	private <T extends Activity> T screen(Class<T> type) {
		Intent started = shadowOf(map).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	@Test
	public void favoritesListTheSavedRoutesAndShowTheTappedOne() throws Exception {
		openMap();
		click(R.id.fav_img);
		// Before any favourite is saved, the list shows its empty view.
		assertEquals(View.VISIBLE, screen(Favorite.class).findViewById(R.id.fav_empty).getVisibility());
		tap("104", "101");
		click(R.id.favTo_img);
		// A third tap starts a new selection, so the route text checked below can only come from
		// the tapped favourite.
		page("selectStation-105");
		click(R.id.fav_img);
		Favorite favorite = screen(Favorite.class);
		ListView list = (ListView) favorite.findViewById(R.id.fav_list);
		// Each item reads as the start name, a dash and the end name.
		assertEquals("西站 – 东湖", list.getItemAtPosition(0));
		shadowOf(list).performItemClick(0);
		idle();
		assertTrue(text(R.id.turn_to_result).startsWith("从西站到东湖"));
		assertTrue(favorite.isFinishing());
	}

	@Test
	public void searchStartsAtTheNearestStationAndShowsTheChosenRoute() throws Exception {
		openMap();
		click(R.id.search_img);
		SearchStarAndEndActivity search = screen(SearchStarAndEndActivity.class);
		// NEAR_105 makes 105 the nearest station, and it is handed in as the preset start.
		assertEquals("105", search.getIntent().getStringExtra("id_nearStation"));
		Spinner start = (Spinner) search.findViewById(R.id.start_spinner);
		Spinner end = (Spinner) search.findViewById(R.id.end_spinner);
		assertEquals("北门", start.getSelectedItem());
		// Position 3 in the end spinner is the station reached by the route checked below.
		end.setSelection(3);
		search.findViewById(R.id.search_btn).performClick();
		idle();
		assertTrue(text(R.id.turn_to_result).startsWith("从北门到东湖"));
		assertTrue(search.isFinishing());

		click(R.id.search_img); // the route's ends are preset; the same station at both ends
		search = screen(SearchStarAndEndActivity.class);
		assertEquals("东湖", ((Spinner) search.findViewById(R.id.end_spinner)).getSelectedItem());
		((Spinner) search.findViewById(R.id.end_spinner)).setSelection(4);
		search.findViewById(R.id.search_btn).performClick();
		idle();
		assertEquals(app.getString(R.string.errNoRoute), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void shareSendsTheRouteAsPlainText() throws Exception {
		openMap();
		tap("104", "101");
		click(R.id.shareTo_img);
		ShareToAllActivity share = screen(ShareToAllActivity.class);
		// The share screen starts its chooser as soon as it is created.
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("西站到东湖，西站(1号线，乘坐3站)，到东湖。共3站，换乘0次，约需9分钟到达，单程票¥4。 （来自地铁指南）",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void stationScreenShowsThePagesOrTheRowsStation() throws Exception {
		openMap();
		page("stationInfo-103");
		assertEquals("中心广场", ((TextView) screen(StationMapActivity.class).findViewById(R.id.station_name)).getText());
		// Row 4 of the route from 101 to 106 is its end row, and tapping a route row opens that
		// row's station.
		map.loadRoute("101", "106");
		((TableLayout) map.findViewById(R.id.tbRoute)).getChildAt(4).performClick();
		assertEquals("体育馆", ((TextView) screen(StationMapActivity.class).findViewById(R.id.station_name)).getText());
	}

	@Test
	public void settingsShowTheAppAndDataVersions() throws Exception {
		openMap();
		click(R.id.set_img);
		Setting setting = screen(Setting.class);
		assertEquals("软件版本：1.0", ((TextView) setting.findViewById(R.id.app_version)).getText());
		assertEquals("数据版本：6.45", ((TextView) setting.findViewById(R.id.data_version)).getText());
	}

	@Test
	public void forumLoadsTheCitysForumPage() throws Exception {
		openMap();
		click(R.id.forum_entrance);
		WebView forum = (WebView) screen(ForumActivity.class).findViewById(R.id.forum_web);
		// The forum address carries the id of the city the map was opened with.
		assertEquals("http://127.0.0.1:18083/forum?city=1", shadowOf(forum).getLastLoadedUrl());
	}
}
