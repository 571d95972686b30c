package se.synenia.media.reader.utils.rxpreferences

import android.content.SharedPreferences
import io.reactivex.Observable

/** SharedPreferences values as streams that emit the current value, then each change. */
class RxPreferences(private val preferences: SharedPreferences) {
    /**
     * The default is returned whenever the key is missing, including after removal.
     */
    fun getBoolean(key: String, defaultValue: Boolean): Preference<Boolean> =
        Preference(preferences, key) { it.getBoolean(key, defaultValue) }

    class Preference<T : Any>(
        private val preferences: SharedPreferences,
        private val key: String,
        private val read: (SharedPreferences) -> T,
    ) {
        /**
         * Unlike the title storage stream, a null key from clear() emits nothing here.
         */
        fun asObservable(): Observable<T> =
            Observable.create { emitter ->
                val listener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, changedKey ->
                    if (changedKey == key) emitter.onNext(read(prefs))
                }
                // Registered before the first read, so a change in between is not lost.
                preferences.registerOnSharedPreferenceChangeListener(listener)
                emitter.setCancellable { preferences.unregisterOnSharedPreferenceChangeListener(listener) }
                emitter.onNext(read(preferences))
            }
    }
}
