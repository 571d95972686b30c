/*
 * A title-group start-page part, serialized as "title_group", with a required id and optional
 * parameters.
 */
package se.synenia.storage.model.startpage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("title_group")
data class StartPagePartTitleGroup(
    val params: TitleGroupStartPageComponentParams?,
    val id: Int,
) : StartPagePart
