/*
 * The part decoded for type "title_group"; its id is required and its params nest two components.
 */
package se.synenia.prenly.domain.model.startpage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("title_group")
data class StartPagePartTitleGroup(
    val id: Int,
    val params: TitleGroupStartPageComponentParams?,
) : StartPagePart
