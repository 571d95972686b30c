/*
 * Holds the currently played item in its stored form, encoded by
 * CurrentlyPlayedItemStorageModelSerializer. That serializer builds it through the seen0
 * constructor, which rejects input that lacks any of the five fields. It also uses the companion's
 * element serializers and the alternative JSON name.
 */
package unnamed

import android.net.Uri
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.internal.throwMissingFieldException
import kotlinx.serialization.json.JsonNames

/**
 * The encoding is decided by that serializer, not by these property declarations.
 */
@Serializable(with = CurrentlyPlayedItemStorageModelSerializer::class)
data class CurrentlyPlayedItemStorageModel(
    @JvmField val recentlyPlayedIndex: Int,
    @JvmField val state: QueueItemStatus?,
    @JvmField val mediaUri: Uri?,
    @JvmField val audioItem: AudioItem?,
    @JvmField val duration: Long,
) {
    /** The serializer's constructor: [seen0] has a bit for each element read, and all five are required. */
    @OptIn(InternalSerializationApi::class)
    constructor(
        seen0: Int,
        recentlyPlayedIndex: Int,
        state: QueueItemStatus?,
        mediaUri: Uri?,
        audioItem: AudioItem?,
        duration: Long,
    ) : this(recentlyPlayedIndex, state, mediaUri, audioItem, duration) {
        // 0x1f sets the low five bits, one for each property. For example, a seen0 of 0x1b lacks
        // bit 2 (mediaUri) and throws, even though mediaUri is nullable.
        if (seen0 != 0x1f) throwMissingFieldException(seen0, 0x1f, CurrentlyPlayedItemStorageModelSerializer.INSTANCE.descriptor)
    }

    @OptIn(ExperimentalSerializationApi::class)
    companion object {
        /**
         * The array is indexed by property position. Only state (1) and audioItem (3) have element
         * serializers here.
         */
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val serializers = arrayOf(null, QueueItemStatus.serializer(), null, AudioItem.serializer(), null) as Array<KSerializer<Any?>?>

        /** audioItem was stored as prenlyAudioContext before. */
        @JvmField
        val audioItemNames = JsonNames("prenlyAudioContext")
    }
}
