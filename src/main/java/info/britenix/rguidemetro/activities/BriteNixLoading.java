/*
 * Loading screen that prepares one city's metro data and then opens the map. onCreate starts three
 * worker threads. PositionThread copies the application's coordinates into mdLatitude/mdLongitude
 * if they turn positive. CopyAssetThread reuses already extracted data or copies and parses the
 * city's zip from assets. CopyEndMonitorThread polls the volatile mbFileReady flag and the
 * coordinates to decide when to call openMapActivity. Workers report through the static mHandler,
 * which shows toasts on the main thread.
 */
package info.britenix.rguidemetro.activities;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

import info.britenix.rguidemetro.R;
import info.britenix.rguidemetro.models.City;
import info.britenix.rguidemetro.util.CommonUtil;
import info.britenix.rguidemetro.util.DownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class BriteNixLoading extends CommonBriteNixLoading {
	
	
	private GoogleApiClient client;
	private DownloadManager          mDM;
	
	public LocationClient mLocClient;
	private volatile boolean mbFileReady = false;
	/**
	 * Assigned in onCreate before any worker starts. It is built on the main thread, so
	 * handleMessage runs there and can show toasts. Code 0 means a copy is starting and -1 means
	 * it failed.
	 */
	private static Handler        mHandler;

	public Action getIndexApiAction() {
		Thing object = new Thing.Builder().setName("BriteNixLoading Page")
				.setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]")).build();
		return new Action.Builder(Action.TYPE_VIEW).setObject(object)
				.setActionStatus(Action.STATUS_TYPE_COMPLETED).build();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityFactory.britenixLoading = this;
		mLocClient = ((MyLocation) getApplication()).mLocationClient;
		mLocClient.start();

		
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if ( msg.what == 0 )
				{
					Toast.makeText(BriteNixLoading.this, R.string.copyfilewaitnotify, Toast.LENGTH_LONG).show();
					isCopyFile = true;
				}
				else if ( msg.what == -1 )
				{
					Toast.makeText(BriteNixLoading.this, "Error occured while preparing data." , Toast.LENGTH_LONG).show();
				}
			}
		};

		mDM = DownloadManager.getSingleton();
		PositionThread pt = new PositionThread();
		pt.start();
		CopyAssetThread ct = new CopyAssetThread();
		ct.start();
		CopyEndMonitorThread cemt = new CopyEndMonitorThread();
		cemt.start();
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}

	@Override
	protected void onStart() {
		super.onStart();

				client.connect();
				FlurryAgent.logEvent("loading");
				Map<String, String> articleParams = new HashMap<String, String>();
				articleParams.put("Author", "John Q");
				articleParams.put("User_Status", "Registered");
				FlurryAgent.logEvent("loading", articleParams, true );
				AppIndex.AppIndexApi.start(client, getIndexApiAction());
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppIndex.AppIndexApi.end(client, getIndexApiAction());
		client.disconnect();
	}

	private void copyDataFromAssets() {
		File cityFile = new File(CommonUtil.getDataPath(this) + "/" + city_id + ".zip");
		// Posted before the copy, so the wait notice shows while the copy and extraction run on
		// this worker thread.
		mHandler.sendEmptyMessage(0);

		String filePath = city_id + ".zip";
		try (OutputStream myOutput = new FileOutputStream(cityFile);
				InputStream myInput = this.getAssets().open(filePath)) {

			byte[] buffer = new byte[1024];
			int length = myInput.read(buffer);
			// read returns -1 at end of stream; a 0-length read also ends the loop.
			while (length > 0) {
				myOutput.write(buffer, 0, length);
				length = myInput.read(buffer);
			}

			myOutput.flush();
			myInput.close();
			myOutput.close();

			// Extraction and parsing start only after the zip is written and flushed. mbFileReady
			// is set last, after parsing.
			CommonUtil.extractStationFile(this, city_id);

			mDM.parseLocalCityData(this, String.valueOf(city_id));
			mbFileReady = true;

		} catch (IOException e) {
			// On an IOException mbFileReady stays false and only the error toast appears.
			mHandler.sendEmptyMessage(-1);
		}
	}

	@Override
	public int getCityId()
	{
		// Always overwrites city_id with 1.
		city_id = 1;
		return city_id;
	}

	class PositionThread extends Thread {
		@Override
		public void run() {
			Looper.prepare();
			int i = 0;

			// Both coordinates must be strictly positive. Trace: checks happen at 0, 0.5, 1.0 and
			// 1.5 seconds, and after the third sleep i is 3, so the thread returns without setting
			// mdLatitude/mdLongitude. An interrupted sleep is not counted.
			while (!(((MyLocation) getApplication()).latitude > 0)
					|| !(((MyLocation) getApplication()).lontitude > 0)) {
				if (i > 2) {
					return;
				}
				try {
					sleep(500);
					i++;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			mdLatitude = ((MyLocation) getApplication()).latitude;
			mdLongitude = ((MyLocation) getApplication()).lontitude;

		}
	}

	class CopyEndMonitorThread extends Thread {
		private int mSleptTime;

		@Override
		public void run() {
			mSleptTime = 0;

			// mSleptTime grows only on one-second waits in the lower branch. Once it exceeds 4,
			// after about five seconds, a position is no longer required. A value of -1 in
			// mdLatitude or mdLongitude counts as no position.
			while (true) {
				if ( mSleptTime > 4 ) { // waited long enough for a location; open the map as soon as the data is ready
					if (mbFileReady) {
						openMapActivity();
						return;
					}
				}
				else {
					if (mbFileReady && mdLatitude != -1 && mdLongitude != -1) {
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							// interruption only shortens the delay
						}
						openMapActivity();
						return;
					} else {
						try {
							sleep(1000);
							mSleptTime += 1;
						} catch (InterruptedException e) {
							// retry on the next pass
						}
					}
				}
			}
		}
	}

	class CopyAssetThread extends Thread {
		@Override
		public void run() {
			File briteNixBDFile = new File(CommonUtil.getDataPath(BriteNixLoading.this)
					+ "/" + city_id + "/" + city_id + ".rgd");
			File htmFile = new File(CommonUtil.getDataPath(BriteNixLoading.this)
					+ "/" + city_id + "/" + city_id + "_b/route_map_v5.htm");
			File htm_zht_File = new File(CommonUtil.getDataPath(BriteNixLoading.this)
					+ "/" + city_id + "/" + city_id + "_b/route_map_v5_zht.htm");
			File dataVerInfo = new File(CommonUtil.getDataPath(BriteNixLoading.this)
					+ "/" + city_id + "/6.45");

			// The existing files are reused only when all four exist and isNewVer returns true for
			// the parsed local version. Otherwise the zip is copied and extracted again.
			if (briteNixBDFile.exists() && htmFile.exists() && htm_zht_File.exists()
					&& dataVerInfo.exists() ) {

				mDM.parseLocalCityData(BriteNixLoading.this, String.valueOf(city_id));
				City city = mDM.getCityByID(city_id);
				if ( !CommonUtil.isNewVer(BriteNixLoading.this, city_id, Float.parseFloat(city.getLocalVersion()))) {
					copyDataFromAssets();
				}
				else {
					mbFileReady = true;
				}
			} else {
				copyDataFromAssets();
			}
		}
	}
}
