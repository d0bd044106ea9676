/*
 * Shows the installed app's versionName and the Version value of the current city's data.
 */
package info.britenix.rguidemetro.activities;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import info.britenix.rguidemetro.R;
import info.britenix.rguidemetro.util.DownloadManager;

/** Settings: the app's version and the version of the city data. */
public class Setting extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		String appVersion;
		try {
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// On failure the screen shows an empty app version.
			appVersion = "";
		}
		// The city must already have been read into DownloadManager by parseLocalCityData, which
		// keys it by CityID. city_id is 0 when the extra is absent.
		String dataVersion = DownloadManager.getSingleton().getCityByID(getIntent().getIntExtra("city_id", 0)).getLocalVersion();
		((TextView) findViewById(R.id.app_version)).setText(getString(R.string.app_version, appVersion));
		((TextView) findViewById(R.id.data_version)).setText(getString(R.string.data_version, dataVersion));
	}
}
