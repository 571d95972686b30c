/*
 * Stored banner part, "type" "banner"; its params hold images and a target and may be null.
 */
package se.synenia.storage.model.startpage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import se.synenia.storage.model.startpage.banner.BannerParams

@Serializable
@SerialName("banner")
data class StartPagePartBanner(
    val params: BannerParams?,
) : StartPagePart
