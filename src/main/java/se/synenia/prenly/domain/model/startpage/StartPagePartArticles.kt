/*
 * The start-page part decoded for type "articles", with a nullable id and params.
 */
package se.synenia.prenly.domain.model.startpage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("articles")
data class StartPagePartArticles(
    val id: Int?,
    val params: ArticlesParams?,
) : StartPagePart
