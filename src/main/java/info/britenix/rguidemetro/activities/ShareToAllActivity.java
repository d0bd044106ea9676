/*
 * An invisible pass-through screen: it opens the share chooser for the content extra and finishes
 * at once.
 */
package info.britenix.rguidemetro.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import info.britenix.rguidemetro.R;

/** Sends the route text (extra content) as plain text through the share chooser. */
public class ShareToAllActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("content"));
		startActivity(Intent.createChooser(send, getString(R.string.share)));
		// Finishing right away keeps this screen off the back stack while the chooser runs on its
		// own.
		finish();
	}
}
