/*
 * One banner image source with its size class; both keys must be present but may be null.
 */
package se.synenia.prenly.domain.model.startpage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BannerImage(
    @SerialName("size_class")
    @JvmField val sizeClass: String?,
    @JvmField val source: String?,
)
