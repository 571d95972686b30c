/*
 * Decodes the support_code field of a response; it has no default, so decoding fails when the key
 * is missing.
 */
package se.synenia.prenly.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SupportCodeResponse(
    @SerialName("support_code")
    val supportCode: String,
)
