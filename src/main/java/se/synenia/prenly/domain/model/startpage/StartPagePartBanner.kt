/*
 * The start-page part decoded for type "banner"; its params say which images to show and where the
 * banner leads.
 */
package se.synenia.prenly.domain.model.startpage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import se.synenia.prenly.domain.model.startpage.banner.BannerParams

@Serializable
@SerialName("banner")
data class StartPagePartBanner(
    @JvmField val params: BannerParams?,
) : StartPagePart
