/*
 * A text start-page part, serialized as "text", with optional text parameters.
 */
package se.synenia.storage.model.startpage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("text")
data class StartPagePartText(
    val params: TextStartPageComponentParams?,
) : StartPagePart
