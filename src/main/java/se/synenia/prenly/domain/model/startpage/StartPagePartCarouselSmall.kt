/*
 * The part decoded for type "carousel_small"; it has the shared carousel params but no id.
 */
package se.synenia.prenly.domain.model.startpage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("carousel_small")
data class StartPagePartCarouselSmall(
    val params: CarouselStartPageComponentParams?,
) : StartPagePart
