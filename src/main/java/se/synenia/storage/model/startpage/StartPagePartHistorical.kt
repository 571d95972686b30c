/*
 * Stored historical part, "type" "historical", reusing the carousel params, which may be null.
 */
package se.synenia.storage.model.startpage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("historical")
data class StartPagePartHistorical(
    val params: CarouselStartPageComponentParams?,
) : StartPagePart
