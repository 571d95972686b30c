/*
 * Stores one banner image: its size class and its source.
 */
package se.synenia.storage.model.startpage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BannerImage(
    @SerialName("size_class")
    val sizeClass: String?,
    val source: String?,
)
