package se.synenia.media.reader.web.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The bridge's answer to a request: the request's type and id, with the data or the error. The
 * bridge writes it without a class discriminator, so the page sees only these fields.
 */
@Serializable
sealed class JsBridgeMessage<D> {
    abstract val type: String
    abstract val requestId: String
}

@Serializable
data class JsBridgeDataResponse(
    override val type: String,
    @SerialName("request_id") override val requestId: String,
    val data: JsBridgeOutData?,
) : JsBridgeMessage<JsBridgeOutData?>()

@Serializable
data class JsBridgeErrorResponse(
    override val type: String,
    @SerialName("request_id") override val requestId: String,
    val error: Error,
) : JsBridgeMessage<JsBridgeErrorResponse.Error>() {

    @Serializable
    data class Error(val code: String, val message: String? = null)
}
