package unnamed

import android.net.Uri

/** What openCustomTab opens. */
class BrowserConfig(val url: Uri)
