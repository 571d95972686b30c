/*
 * Decodes a JS bridge request describing one audio item, with its JSON "id" held privately.
 */
package se.synenia.media.reader.web.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AudioData(
    @SerialName("id") private val extId: String,
    @SerialName("audio_url") val audioUrl: String,
    @SerialName("image_url") val imageUrl: String?,
    val title: String,
    val description: String,
    val duration: Int
) : JsBridgeRequestData {
    /**
     * Recomputed through audioIdToInternal on every read; never stored.
     */
    val id: String
        get() {
            return audioIdToInternal(extId)
        }
}
