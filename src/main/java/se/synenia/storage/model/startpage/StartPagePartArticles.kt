/*
 * Stored articles part, "type" "articles"; params and id may both be null.
 */
package se.synenia.storage.model.startpage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("articles")
data class StartPagePartArticles(
    val params: ArticlesParams?,
    val id: Int?,
) : StartPagePart
