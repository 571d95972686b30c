package se.synenia.media.reader.web

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import unnamed.BrowserConfig

/** Opens config's url in the browser through launch; fallback gets the url when no app can open it. */
fun openCustomTab(launch: (Intent) -> Unit, fallback: (Uri) -> Unit, config: BrowserConfig) {
    try {
        launch(Intent(Intent.ACTION_VIEW, config.url))
    } catch (e: ActivityNotFoundException) {
        fallback(config.url)
    }
}
