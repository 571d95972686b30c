/*
 * Stored carousel part, "type" "carousel", with nullable shared carousel params and an optional
 * id.
 */
package se.synenia.storage.model.startpage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("carousel")
data class StartPagePartCarousel(
    val params: CarouselStartPageComponentParams?,
    val id: Int?,
) : StartPagePart
