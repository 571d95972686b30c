package com.google.android.gms.oss.licenses;

import android.app.Activity;

/**
 * Stand-in for Google's open-source licence screen (play-services-oss-licenses is not served
 * here): an empty screen, started with a LicenseEntry under the "license" extra.
 */
public class OssLicensesActivity extends Activity {
}
