/*
 * A banner target decoded for type "link", whose data holds a URL that may be null.
 */
package se.synenia.prenly.domain.model.startpage.banner

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("link")
data class BannerTargetLink(
    @JvmField val data: BannerTargetLinkData?,
) : BannerTarget

@Serializable
data class BannerTargetLinkData(
    @JvmField val url: String?,
)
