/*
 * Robolectric shadow for WebView that records every address loaded into any WebView in one static
 * list, then leaves the load to the usual shadow. Tests use the list to check the page and the
 * script calls the map makes.
 */
package info.britenix.rguidemetro.activities;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Robolectric's WebView, keeping every address loaded into it: the page and the script calls. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
	/**
	 * Shared by all WebViews and static, so MapTestBase clears it before each test.
	 */
	public static final List<String> loaded = new ArrayList<String>();

	@Implementation
	@Override
	protected void loadUrl(String url) {
		loaded.add(url);
		super.loadUrl(url);
	}
}
