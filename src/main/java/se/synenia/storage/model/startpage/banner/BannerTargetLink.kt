/*
 * A banner target of type "link"; its data object holds an optional URL string.
 */
package se.synenia.storage.model.startpage.banner

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("link")
data class BannerTargetLink(
    val data: BannerTargetLinkData,
) : BannerTarget

@Serializable
data class BannerTargetLinkData(
    val url: String?,
)
