/*
 * A playable item, as a sealed serializable type with an article variant and a podcast variant,
 * which it turns into the MediaDescriptionCompat the media session uses. The description embeds
 * the item itself as JSON in its extras, and Bundle.toAudioDescription decodes it back. This lets
 * an item survive the trip through the session's queue and metadata. Subtitle and icon are chosen
 * per variant.
 */
package unnamed

import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaDescriptionCompat
import androidx.core.os.bundleOf
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import se.synenia.media.audio.service.AudioService
import se.synenia.media.reader.pushmessages.entity.UriSerializer
import se.synenia.media.reader.utils.PrenlyMediaUtils
import se.synenia.prenly.domain.serialization.defaultJson

/**
 * What the player plays. The item travels with its media description and metadata as JSON under
 * [AudioService.AUDIO_ITEM_JSON].
 */
@Serializable
sealed class AudioItem {
    /**
     * The session's media id; the queue finds an item's position by matching this id.
     */
    abstract val id: String
    abstract val title: String
    abstract val uri: Uri
    /**
     * Stored in the extras under the key for the duration in milliseconds.
     */
    abstract val duration: Int

    /**
     * The when branches cover both sealed variants, so a new variant must add its cases here. An
     * article's icon URI is its title's media base URL followed by pointerInImageMedia, and it is
     * null when there is no pointer. The JSON in the extras is tagged with the variant's serial
     * name, so decoding restores the right subclass.
     */
    fun toMediaDescription(): MediaDescriptionCompat = MediaDescriptionCompat.Builder()
        .setMediaId(id)
        .setTitle(title)
        .setSubtitle(
            when (this) {
                is ArticleAudioItem -> yearAndIssueDescription
                is PodcastAudioItem -> subtitle
            }
        )
        .setIconUri(
            when (this) {
                is ArticleAudioItem -> pointerInImageMedia?.let { PrenlyMediaUtils.getPrenlyMediaBaseUrl(titleId) + it }
                is PodcastAudioItem -> thumbnailUrl
            }?.toUri()
        )
        .setMediaUri(uri)
        .setExtras(
            bundleOf(
                AudioService.AUDIO_ITEM_JSON to Json.defaultJson.encodeToString(serializer(), this),
                AudioService.AUDIO_QUEUE_ITEM_DURATION_MILLIS to duration.toLong()
            )
        )
        .build()
}

/** An article's audio; its [uri] is a "QUEUE:issueId:articleId" placeholder until fetched. */
@Serializable
@SerialName("article")
data class ArticleAudioItem(
    val titleId: Int,
    val issueId: String,
    val yearAndIssueDescription: String,
    val articleId: Long,
    val subtitle: String?,
    override val title: String,
    val pointerInImageMedia: String?,
    @Serializable(with = UriSerializer::class) override val uri: Uri,
    override val id: String,
    override val duration: Int,
) : AudioItem()

/**
 * A podcast episode; its id is the episode id, so that id is also its media id in the session.
 */
@Serializable
@SerialName("podcast")
data class PodcastAudioItem(
    override val duration: Int,
    @Serializable(with = UriSerializer::class) override val uri: Uri,
    val episodeId: String,
    val thumbnailUrl: String?,
    override val title: String,
    val subtitle: String,
) : AudioItem() {
    override val id: String get() = episodeId
}

/** The item a media description's extras or a metadata bundle carries. */
fun Bundle.toAudioDescription(): AudioItem? =
    getString(AudioService.AUDIO_ITEM_JSON)?.let { Json.defaultJson.decodeFromString(AudioItem.serializer(), it) }
