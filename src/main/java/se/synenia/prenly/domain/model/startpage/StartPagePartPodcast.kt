/*
 * The part decoded for type "podcast"; unlike most parts, its id is required and non-null.
 */
package se.synenia.prenly.domain.model.startpage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("podcast")
data class StartPagePartPodcast(
    val id: Int,
    val params: PodcastStartPageComponentParams?,
) : StartPagePart
