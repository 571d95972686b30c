package se.synenia.media.reader.audio

import android.support.v4.media.session.MediaSessionCompat
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.Issue
import se.synenia.prenly.domain.model.Media
import se.synenia.media.reader.imageloader.IssueMediaThumbnail
import unnamed.ArticleAudioItem
import unnamed.AudioItem
import unnamed.PlaybackStatus
import unnamed.PodcastAudioItem
import unnamed.toAudioDescription

/** What is played and how far: [duration] in milliseconds, [mediaId] the item's id ("" for none). */
data class PlaybackDetails(
    val state: PlaybackStatus,
    val duration: Long = 0L,
    val audioItem: AudioItem?,
    val mediaId: String,
) {
    val isPlaying: Boolean get() = state == PlaybackStatus.Playing

    /** True when the given article of the given issue is the paused item. */
    fun isPausedSame(issueId: String?, articleId: Long): Boolean =
        state == PlaybackStatus.Paused && audioItem is ArticleAudioItem &&
            audioItem.issueId == issueId && audioItem.articleId == articleId
}

/** One state of the player: the playback, the queue and whether the skip buttons can be used. */
data class CurrentPlayerState(
    val playbackDetails: PlaybackDetails,
    val queue: List<AudioQueueItem>,
    val previousItemAvailable: Boolean,
    val nextItemAvailable: Boolean,
)

data class AudioQueueItem(
    val queueId: Long,
    val mediaId: String,
    val title: String,
    val subtitle: String,
    val audioItem: AudioItem,
)

/** Milliseconds: the item's [duration] and the engine's [position]. */
data class PlaybackTiming(val duration: Long, val position: Int) {
    /**
     * Long minus Int. For example, 90_000 - 30_000 gives 60_000. It turns negative if the position
     * passes the duration.
     */
    val remaining: Long get() = duration - position
}

/** The queue before the service has reported one; told apart from an empty queue by identity. */
val UNINITIALIZED_QUEUE_LIST: List<Nothing> = ArrayList()

/** The session's queue as the player shows it; entries that carry no audio item are left out. */
fun List<MediaSessionCompat.QueueItem>.toDomainQueue(): List<AudioQueueItem> = mapNotNull { item ->
    val description = item.description
    // Entries whose extras are missing or don't convert are dropped. A missing id, title or
    // subtitle becomes "".
    description.extras?.toAudioDescription()?.let { audioItem ->
        AudioQueueItem(
            item.queueId,
            description.mediaId ?: "",
            description.title?.toString() ?: "",
            description.subtitle?.toString() ?: "",
            audioItem
        )
    }
}

/** The name of the first section of [issue] that holds the article. */
fun firstSectionOrNull(issue: Issue, articleId: Int): String? =
    issue.sections.firstOrNull { articleId in it.articleIds }?.name

/** Closed playback shows the player only when a queue change asks for it. */
fun PlaybackDetails.toPlayerState(shouldDisplayPlayer: Boolean): AudioPlayerView.AudioPlayerModel.PlayerState =
    when (state) {
        PlaybackStatus.Playing -> AudioPlayerView.AudioPlayerModel.PlayerState.Playing
        PlaybackStatus.Paused -> AudioPlayerView.AudioPlayerModel.PlayerState.Paused
        PlaybackStatus.Loading -> AudioPlayerView.AudioPlayerModel.PlayerState.Loading
        PlaybackStatus.Error -> AudioPlayerView.AudioPlayerModel.PlayerState.Error
        // Stopped keeps the player visible as Idle; only Closed can hide it.
        PlaybackStatus.Stopped -> AudioPlayerView.AudioPlayerModel.PlayerState.Idle(isLoading = false)
        // Closed stays visible only when shouldDisplayPlayer is set. Otherwise it maps to Closed,
        // and render hides the view.
        PlaybackStatus.Closed ->
            if (shouldDisplayPlayer) AudioPlayerView.AudioPlayerModel.PlayerState.Idle(isLoading = false)
            else AudioPlayerView.AudioPlayerModel.PlayerState.Closed
    }

/** Milliseconds to whole seconds, rounded down. */
fun Number.toSecondsInt(): Int = (toLong() / 1000).toInt()

/** Seconds to milliseconds. */
fun Int.toMillisLong(): Long = this * 1000L

/**
 * Article audio takes its thumbnail from the issue's media, with id "" when no image pointer is
 * set. A podcast without a URL, or no item at all, gives no thumbnail.
 */
fun createThumbnailDataObject(audioItem: AudioItem?): AudioPlayerView.AudioPlayerModel.ImageData? =
    when (audioItem) {
        is ArticleAudioItem -> AudioPlayerView.AudioPlayerModel.ImageData.PrenlyImage(
            IssueMediaThumbnail(
                IssueIdentifier(audioItem.titleId, audioItem.issueId),
                Media(id = audioItem.pointerInImageMedia ?: "", contentType = "image/jpeg")
            )
        )
        is PodcastAudioItem -> audioItem.thumbnailUrl?.let { AudioPlayerView.AudioPlayerModel.ImageData.ImageUrl(it) }
        null -> null
    }
