/*
 * Keeps the currently played audio item as JSON text under one key in the "audio_queue"
 * preferences. Saving null clears the key, so a later load returns null.
 */
package se.synenia.media.reader.audio

import android.content.Context
import kotlinx.serialization.json.Json
import se.synenia.prenly.domain.serialization.defaultJson
import unnamed.AudioQueueStorage
import unnamed.CurrentlyPlayedItemStorageModel

class SharedPreferenceAudioQueueStorage(context: Context) : AudioQueueStorage {
    private val preferences = context.getSharedPreferences("audio_queue", Context.MODE_PRIVATE)

    override fun loadCurrentItem(): CurrentlyPlayedItemStorageModel? =
        preferences.getString(KEY_CURRENT_ITEM, null)?.let {
            // A stored value that does not match the serializer makes decodeFromString throw from
            // loadCurrentItem.
            Json.defaultJson.decodeFromString(CurrentlyPlayedItemStorageModel.serializer(), it)
        }

    override fun saveCurrentItem(item: CurrentlyPlayedItemStorageModel?) {
        // apply writes to disk in the background. A null string removes the key rather than
        // storing an empty value.
        preferences.edit()
            .putString(KEY_CURRENT_ITEM, item?.let { Json.defaultJson.encodeToString(CurrentlyPlayedItemStorageModel.serializer(), it) })
            .apply()
    }

    private companion object {
        const val KEY_CURRENT_ITEM = "current_item"
    }
}
