/*
 * Describes a media item by id, content type and size; every field has a default, so a missing
 * JSON key decodes to an empty string or zero.
 */
package se.synenia.prenly.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Media(
    @SerialName("id") val id: String = "",
    @SerialName("content_type") val contentType: String = "",
    @SerialName("size") val size: Long = 0L,
) : java.io.Serializable
