package se.synenia.storage.model.startpage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Also the fallback for an unknown part "type", so params defaults to null when absent.
 */
@Serializable
@SerialName("empty")
data class StartPagePartEmpty(
    val params: CarouselStartPageComponentParams? = null,
) : StartPagePart
