package se.synenia.media.reader.web.model

import kotlinx.serialization.Serializable

/**
 * Data sent to the page. Sealed, so a response holding any of its subtypes can be encoded.
 */
@Serializable
sealed interface JsBridgeOutData
