package se.synenia.media.reader.pushmessages

import android.content.Context
import io.reactivex.schedulers.Schedulers
import se.synenia.media.reader.activity.SyneniaReaderApplication
import se.synenia.prenly.domain.model.Repository

/**
 * Holds the app's push message dispatcher. The app has one push provider of its own (the content
 * server's, reached through the device report); the dispatcher turns it on or off.
 */
class PushDispatcherInstanceHolder private constructor() {

    /**
     * Turns the app's push provider on or off. The choice is kept, and a change is reported to
     * the server (device.report) so it starts or stops sending to this device.
     */
    class PushMessagesDispatcher internal constructor(private val repository: Repository) {
        private val preferences =
            SyneniaReaderApplication.context.getSharedPreferences("push_dispatcher", Context.MODE_PRIVATE)

        /**
         * false until a choice has first been stored.
         */
        val isCustomPushProviderEnabled: Boolean
            get() = preferences.getBoolean(KEY_ENABLED, false)

        fun enableCustomPushProvider() = setEnabled(true)

        fun disableCustomPushProvider() = setEnabled(false)

        private fun setEnabled(enabled: Boolean) {
            // A first-ever call counts as a change, so it reports even when it stores the default
            // false.
            val changed = !preferences.contains(KEY_ENABLED) || isCustomPushProviderEnabled != enabled
            // The choice is stored before the report goes out.
            preferences.edit().putBoolean(KEY_ENABLED, enabled).apply()
            if (changed) {
                // A failed report is dropped without retry. The stored choice stays.
                repository.sendReport().subscribeOn(Schedulers.io()).onErrorComplete().subscribe()
            }
        }

        private companion object {
            const val KEY_ENABLED = "custom_push_provider_enabled"
        }
    }

    companion object {
        /**
         * The repository is used only on the first call; later callers get that same dispatcher
         * whatever they pass.
         */
        private var dispatcher: PushMessagesDispatcher? = null

        /** The one dispatcher, made with [repository] on first use. */
        @JvmStatic
        @Synchronized
        fun pushMessagesDispatcher(repository: Repository): PushMessagesDispatcher =
            dispatcher ?: PushMessagesDispatcher(repository).also { dispatcher = it }
    }
}
