/*
 * Shows the forum page for the city_id extra in a WebView.
 */
package info.britenix.rguidemetro.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import info.britenix.rguidemetro.R;

/** The city's forum page. */
public class ForumActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum);
		WebView web = (WebView) findViewById(R.id.forum_web);
		// With a WebViewClient set, links load inside this WebView instead of an external browser.
		web.setWebViewClient(new WebViewClient());
		// The city id, 0 when the extra is absent, fills the format placeholder of forum_url.
		web.loadUrl(getString(R.string.forum_url, getIntent().getIntExtra("city_id", 0)));
	}
}
