/*
 * A podcast start-page part, serialized as "podcast", with a required numeric id and optional
 * parameters.
 */
package se.synenia.storage.model.startpage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("podcast")
data class StartPagePartPodcast(
    val params: PodcastStartPageComponentParams?,
    val id: Int,
) : StartPagePart
