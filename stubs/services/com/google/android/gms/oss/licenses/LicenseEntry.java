package com.google.android.gms.oss.licenses;

import java.io.Serializable;

/**
 * Stand-in for one entry of Google's open-source licence list (play-services-oss-licenses is not
 * served here): what the list's click hands on to OssLicensesActivity.
 */
public final class LicenseEntry implements Serializable {
}
