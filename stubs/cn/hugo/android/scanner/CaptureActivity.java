/*
 * Stand-in for the scanner module's CaptureActivity: scanning needs a camera, a device that is not
 * rebuilt, so the screen finishes at once without a result.
 */
package cn.hugo.android.scanner;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Callers always get RESULT_CANCELED and never a scanned result.
		setResult(RESULT_CANCELED);
		finish();
	}
}
