/*
 * Identifies a video by its hash, which defaults to null when the key is missing.
 */
package se.synenia.prenly.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Video(
    @SerialName("hash") val hash: String? = null,
) : java.io.Serializable
