/*
 * Decodes a banner's images, target and alt text; the images key must hold a non-null list, while
 * target and alt_text may be null.
 */
package se.synenia.prenly.domain.model.startpage.banner

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import se.synenia.prenly.domain.model.startpage.BannerImage

@Serializable
data class BannerParams(
    @JvmField val images: List<BannerImage>,
    @JvmField val target: BannerTarget?,
    @SerialName("alt_text")
    @JvmField val altText: String?,
)
