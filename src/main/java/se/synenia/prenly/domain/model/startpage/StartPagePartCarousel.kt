/*
 * The part decoded for type "carousel", with the shared carousel params and a nullable id.
 */
package se.synenia.prenly.domain.model.startpage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("carousel")
data class StartPagePartCarousel(
    @JvmField val params: CarouselStartPageComponentParams?,
    val id: Int?,
) : StartPagePart
