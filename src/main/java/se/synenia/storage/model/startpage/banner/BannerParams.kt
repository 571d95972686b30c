/*
 * A banner's stored settings: a required image list, an optional target whose subtype is chosen by
 * its "type" field, and optional alt text.
 */
package se.synenia.storage.model.startpage.banner

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import se.synenia.storage.model.startpage.BannerImage

@Serializable
data class BannerParams(
    val images: List<BannerImage>,
    val target: BannerTarget?,
    @SerialName("alt_text")
    val altText: String?,
)
