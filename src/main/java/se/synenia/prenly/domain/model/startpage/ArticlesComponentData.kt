/*
 * Holds the articles loaded for one articles start-page component.
 */
package se.synenia.prenly.domain.model.startpage

import se.synenia.prenly.domain.model.Article

data class ArticlesComponentData(val articles: List<Article>)
