package com.google.android.gms.oss.licenses;

import android.app.Activity;

/**
 * Stand-in for Google's open-source licences list screen (play-services-oss-licenses is not served
 * here): an empty screen.
 */
public class OssLicensesMenuActivity extends Activity {
}
