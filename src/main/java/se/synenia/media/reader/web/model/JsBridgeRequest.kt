package se.synenia.media.reader.web.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * A request the page posts to the bridge: its [type] ("prenly_..."), the id the answer carries
 * back, and the request's own data, if any.
 */
@Serializable
data class JsBridgeRequest(
    val type: String,
    @SerialName("request_id") val requestId: String,
    val payload: JsonElement? = null,
)
