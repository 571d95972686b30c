package unnamed

import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.Serializable
import se.synenia.media.audio.service.AudioService

/**
 * Serializable because the stored current item keeps its status.
 */
@Serializable
enum class QueueItemStatus { Active, Closed }

/** The item being played; [queueId] is its position in the queue, -1 when it is not queued. */
data class QueueItem(
    val audioDetails: MediaMetadataCompat,
    val queueId: Int,
    val status: QueueItemStatus = QueueItemStatus.Active,
)

/**
 * The session's queue and the item being played, which is stored so that it is shown again after
 * the service restarts.
 */
class AudioQueue(
    private val session: MediaSessionCompat,
    private val service: AudioService,
    private val storage: AudioQueueStorage,
) {
    /**
     * Positions in this list are the values QueueItem.queueId holds.
     */
    val queue: MutableList<MediaSessionCompat.QueueItem> = mutableListOf()
    val idCounter = AtomicLong()

    /** The article-audio request waiting for its details; only that one may start playback. */
    var pending: Any? = null

    /**
     * Restored from storage; it stays null when nothing was stored or its metadata cannot be
     * rebuilt. A stored null status counts as Active.
     */
    var currentItem: QueueItem? = storage.loadCurrentItem()?.let { stored ->
        stored.audioItem?.let { item ->
            MediaMetadataConverter.toMetadata(item.toMediaDescription())?.let {
                QueueItem(it, stored.recentlyPlayedIndex, stored.state ?: QueueItemStatus.Active)
            }
        }
    }
        private set

    fun cancelPending() {
        pending = null
    }

    /** An item played from outside the queue (-1) takes the position of a queued item with its media id. */
    fun updateCurrentItem(item: QueueItem?) {
        currentItem = if (item?.queueId == -1) item.copy(queueId = indexOf(item)) else item
        // Saved on every change, null included, so a cleared item is not restored after a restart.
        storage.saveCurrentItem(currentItem?.let {
            CurrentlyPlayedItemStorageModel(
                it.queueId,
                it.status,
                it.audioDetails.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI).toUri(),
                it.audioDetails.bundle.toAudioDescription(),
                it.audioDetails.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)
            )
        })
    }

    /** The item after the current one, or the queued item with the session queue id [queueItemId]. */
    fun nextItem(queueItemId: Long?): QueueItem? {
        // With no id, this is the position after the current item, or 0 when nothing is current.
        // With an id, an unknown id gives -1, and so null.
        val index = if (queueItemId == null) (currentItem?.queueId ?: -1) + 1
        else queue.indexOfFirst { it.queueId == queueItemId }
        return metadataAt(index)?.let { QueueItem(it, index) }
    }

    /**
     * False on an empty queue; with no current item, true once anything is queued.
     */
    fun hasNext(): Boolean = (currentItem?.queueId ?: -1) + 1 < queue.size

    fun metadataAt(index: Int): MediaMetadataCompat? =
        queue.getOrNull(index)?.description?.let(MediaMetadataConverter::toMetadata)

    /** Publishes [items] as the session's queue; the current item's position follows its media id. */
    fun refresh(items: List<MediaSessionCompat.QueueItem>, publishState: Boolean) {
        // toList hands the session a copy, so later changes to the caller's list do not reach it.
        session.setQueue(items.toList())
        // The position is looked up again by media id; it becomes -1 when that id is no longer
        // queued.
        currentItem?.let { updateCurrentItem(it.copy(queueId = indexOf(it))) }
        if (publishState) {
            service.updatePlaybackState(
                currentAudioPositionMillis = service.currentAudioPositionMillis().toLong(),
                persistentState = currentItem?.status == QueueItemStatus.Closed
            )
        }
    }

    /**
     * -1 when no queued item has this media id.
     */
    private fun indexOf(item: QueueItem): Int =
        queue.indexOfFirst { it.description.mediaId == item.audioDetails.description.mediaId }
}
