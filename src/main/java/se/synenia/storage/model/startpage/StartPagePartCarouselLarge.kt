/*
 * Stored large carousel part, "type" "carousel_large"; its params are nullable and, unlike the
 * plain carousel, it has no id.
 */
package se.synenia.storage.model.startpage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("carousel_large")
data class StartPagePartCarouselLarge(
    val params: CarouselStartPageComponentParams?,
) : StartPagePart
