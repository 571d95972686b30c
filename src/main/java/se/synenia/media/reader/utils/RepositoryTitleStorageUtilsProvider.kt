package se.synenia.media.reader.utils

/**
 * The favorite titles as stored on the device.
 */
object RepositoryTitleStorageUtilsProvider {
    /**
     * Same key as SharedPreferencesTitleStorage's favorites, which observes it.
     */
    private const val KEY_LOCAL_FAVORITES = "local_favorites"

    /** Replaces the stored favorites; duplicates collapse and the order is not kept. */
    var localFavorites: List<Int>
        get() = Preferences.getPreferences().getStringSet(KEY_LOCAL_FAVORITES, emptySet())!!.map(String::toInt)
        set(value) {
            // Ids are stored as strings in a new set.
            Preferences.getPreferences().edit()
                .putStringSet(KEY_LOCAL_FAVORITES, value.mapTo(HashSet()) { it.toString() })
                .apply()
        }
}
