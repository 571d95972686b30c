/*
 * Stores the user title as an int and the title list as one JSON string in SharedPreferences,
 * while favorites go through RepositoryTitleStorageUtilsProvider.localFavorites. Both streams come
 * from observeKey, which emits on subscribe and then re-reads whenever the watched key changes.
 */
package se.synenia.media.reader.titlemanager.storage

import android.content.SharedPreferences
import io.reactivex.Observable
import se.synenia.media.reader.titlemanager.model.UserTitleSelection
import se.synenia.media.reader.utils.Preferences
import se.synenia.media.reader.utils.RepositoryTitleStorageUtilsProvider
import se.synenia.prenly.domain.model.Title

/**
 * TitleStorage in the app's SharedPreferences. The favorites share their key with the
 * repository's copy (RepositoryTitleStorageUtilsProvider), so favorites the backend reports with
 * the user's details show up here too.
 */
class SharedPreferencesTitleStorage(
    private val preferencesProvider: () -> SharedPreferences = Preferences::getPreferences,
) : TitleStorage {
    /**
     * A getter, so each access asks the provider again; observeKey captures a single instance so
     * that unregistering hits the same object it registered on.
     */
    private val preferences get() = preferencesProvider()

    override fun favoritesStream(): Observable<Set<Int>> = observeKey(KEY_FAVORITES, ::getFavoriteTitles)

    /**
     * Converting to a set drops any duplicate ids.
     */
    override fun getFavoriteTitles(): Set<Int> = RepositoryTitleStorageUtilsProvider.localFavorites.toSet()

    override fun setFavoriteTitles(titleIds: Set<Int>) {
        RepositoryTitleStorageUtilsProvider.localFavorites = titleIds.toList()
    }

    override fun observeUserTitle(): Observable<UserTitleSelection> = observeKey(KEY_USER_TITLE, ::getUserTitle)

    override fun getUserTitle(): UserTitleSelection {
        // A missing key and a stored -1 both read as NotSelected; for example, a stored 42 gives
        // SelectedTitle(42).
        val titleId = preferences.getInt(KEY_USER_TITLE, NO_TITLE)
        return if (titleId == NO_TITLE) UserTitleSelection.NotSelected() else UserTitleSelection.SelectedTitle(titleId)
    }

    override fun setUserTitle(titleSelection: UserTitleSelection) {
        // NotSelected is written as the -1 sentinel rather than by removing the key.
        val titleId = (titleSelection as? UserTitleSelection.SelectedTitle)?.titleId ?: NO_TITLE
        preferences.edit().putInt(KEY_USER_TITLE, titleId).apply()
    }

    override fun saveTitleList(titles: List<Title>) {
        preferences.edit().putString(KEY_TITLE_LIST, Title.writeJsonList(titles)).apply()
    }

    /**
     * A missing key yields an empty list.
     */
    override fun getTitleList(): List<Title> =
        preferences.getString(KEY_TITLE_LIST, null)?.let { Title.readJsonList(it) } ?: emptyList()

    /** The value now, then the value after every change of the key, until disposed. */
    private fun <T : Any> observeKey(key: String, read: () -> T): Observable<T> = Observable.create { emitter ->
        val prefs = preferences
        // Newer Android versions report a null key when the preferences are cleared, so the value
        // is re-read then as well.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changed ->
            if (changed == key || changed == null) emitter.onNext(read())
        }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        // SharedPreferences keeps its listeners weakly, so the reference held by this cancellable
        // keeps the listener alive until disposal.
        emitter.setCancellable { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
        // Emitted after registering, so a change that lands between reading and registering is not
        // missed.
        emitter.onNext(read())
    }

    private companion object {
        /**
         * favoritesStream fires only for writes under this key in these preferences, while
         * setFavoriteTitles writes through RepositoryTitleStorageUtilsProvider.
         */
        const val KEY_FAVORITES = "local_favorites"
        const val KEY_USER_TITLE = "user_title_id"
        const val KEY_TITLE_LIST = "title_list"
        const val NO_TITLE = -1
    }
}
