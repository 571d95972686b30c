package se.synenia.media.reader.automaticdownloadmanager

import android.content.SharedPreferences
import io.reactivex.Completable
import se.synenia.media.reader.utils.Preferences

/**
 * Which titles the user has chosen to have downloaded automatically for offline reading.
 */
class AutomaticDownloadManager(
    private val preferencesProvider: () -> SharedPreferences = Preferences::getPreferences,
) {
    /**
     * Fetched on every use, so each call sees whatever the provider returns then.
     */
    private val preferences get() = preferencesProvider()

    /** A copy the caller may change; pass it back to registerAutomaticDownload to keep changes. */
    fun getOfflineTitles(): MutableSet<Int> =
        preferences.getStringSet(KEY_OFFLINE_TITLES, emptySet())!!.mapTo(HashSet()) { it.toInt() }

    /** Registers the given titles, and only them, for automatic download. */
    fun registerAutomaticDownload(titleIds: Set<Int>): Completable = Completable.fromAction {
        // Stored as decimal strings, e.g. {12, 7} as {"12", "7"}. The whole set is replaced, and
        // getOfflineTitles parses every entry with toInt. Nothing is written until the Completable
        // is subscribed.
        preferences.edit().putStringSet(KEY_OFFLINE_TITLES, titleIds.mapTo(HashSet()) { it.toString() }).apply()
    }

    private companion object {
        /**
         * Renaming this key loses every saved choice.
         */
        const val KEY_OFFLINE_TITLES = "automatic_download_titles"
    }
}
