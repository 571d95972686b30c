package se.synenia.media.reader.screens.podcastbrowserpage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import se.synenia.media.reader.activity.BaseFragmentActivity

/** The podcast channels, on their own screen (when the start page has no podcasts tab). */
class PodcastBrowserActivity : BaseFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start; after recreation, a replace would put a new fragment in place of
        // the restored one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, PodcastBrowserFragment()).commit()
        }
    }

    companion object {
        fun podcastBrowserIntent(context: Context) = Intent(context, PodcastBrowserActivity::class.java)
    }
}
