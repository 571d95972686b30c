/*
 * The part decoded for type "carousel_medium"; it has the shared carousel params but no id.
 */
package se.synenia.prenly.domain.model.startpage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("carousel_medium")
data class StartPagePartCarouselMedium(
    val params: CarouselStartPageComponentParams?,
) : StartPagePart
