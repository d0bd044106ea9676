/*
 * Checks the app's update check against a local stub server whose answer is read from a temporary
 * file. The tests rewrite that file between requests to change the answer without restarting the
 * server. getLatestVersionUrl gives the download address when the served versionCode is higher
 * than the app's, as with 2 against 1. It gives an empty string when the code is not higher, and
 * networkerr when nothing answers or the answer has no readable keys. The map screen offers the
 * update only in the first case.
 */
package info.britenix.rguidemetro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import info.britenix.rguidemetro.R;
import info.britenix.rguidemetro.util.CommonUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Path;

import servers.UpdateServer;

public class UpdateTest extends MapTestBase {
	private static final String NEWER = "versionCode=2\nurl=http://127.0.0.1:18081/new.apk\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Path answer;
	private HttpServer server;

	/**
	 * Writes the answer into a fresh temporary file and starts the stub on it. Later Files.write
	 * calls on that same path change what the next request receives.
	 */
	private void serve(String latest) throws Exception {
		answer = folder.newFile().toPath();
		Files.write(answer, latest.getBytes("UTF-8"));
		server = UpdateServer.start(18081, answer);
	}

	@After
	public void stop() {
		// Only the tests that called serve have a server to stop.
		if (server != null)
			server.stop(0);
	}

	@Test
	public void theLatestVersionUrlIsTheAddressNothingOrNetworkError() throws Exception {
		// Nothing is listening on the port yet, so the request fails.
		assertEquals("networkerr", CommonUtil.getLatestVersionUrl(app));
		serve(NEWER);
		assertEquals("http://127.0.0.1:18081/new.apk", CommonUtil.getLatestVersionUrl(app));
		Files.write(answer, "versionCode=1\nurl=http://127.0.0.1:18081/same.apk\n".getBytes("UTF-8"));
		assertEquals("", CommonUtil.getLatestVersionUrl(app));
		// An answer without the expected keys counts as a network error too.
		Files.write(answer, "<html>busy</html>".getBytes("UTF-8"));
		assertEquals("networkerr", CommonUtil.getLatestVersionUrl(app));
	}

	@Test
	public void theMapOffersOnlyANewerVersionAndEitherAnswerStopsTheAsking() throws Exception {
		serve("versionCode=1\nurl=http://127.0.0.1:18081/same.apk\n");
		openMap();
		// The served code equals the app's, so no dialog appears within two seconds.
		assertNull(dialog(2000));
		assertNotNull(map.mNearestStation); // the check's answer keeps the nearest station
		Files.write(answer, NEWER.getBytes("UTF-8"));
		openMap(map.getIntent());
		AlertDialog offer = dialog(5000);
		assertEquals(app.getString(R.string.apphavenewver, app.getString(R.string.app_name)), shadowOf(offer).getMessage().toString());
		// Declining sets the notified flag, and so does accepting, as checked below.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(CommonUtil.getIsNotifyUpdate());

		// Cleared so that the next map asks again.
		CommonUtil.setIsNotifyUpdate(false);
		openMap(map.getIntent());
		dialog(5000).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(CommonUtil.getIsNotifyUpdate());
		// Accepting opens the store page of the app's package.
		assertEquals(Uri.parse("market://details?id=com.example.metroapp"), shadowOf(map).getNextStartedActivity().getData());
	}

	/** The dialog the map screen shows within ms, or null. */
	private static AlertDialog dialog(long ms) throws InterruptedException {
		// Polls with idle so the dialog posted by the map's check can appear. The reset afterwards
		// means the next call sees only a newer dialog.
		long end = System.currentTimeMillis() + ms;
		while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			idle();
		}
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog.reset();
		return shown;
	}
}
