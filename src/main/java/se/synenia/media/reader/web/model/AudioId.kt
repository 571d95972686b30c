/*
 * JS bridge request carrying only an audio id; id converts the private JSON value on every read.
 */
package se.synenia.media.reader.web.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AudioId(
    @SerialName("id") private val extId: String
) : JsBridgeRequestData {
    val id: String
        get() {
            return audioIdToInternal(extId)
        }
}
