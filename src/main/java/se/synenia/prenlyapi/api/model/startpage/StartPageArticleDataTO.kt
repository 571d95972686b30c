/*
 * Wraps the list of articles returned for a start page, each with a numeric id and optional name
 * and title.
 */
package se.synenia.prenlyapi.api.model.startpage

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class StartPageArticleDataTO(
    @JsonProperty("articles") val articles: List<ArticleTO>,
) {
    /**
     * Only id is non-nullable.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class ArticleTO(
        @JsonProperty("id") val id: Int,
        @JsonProperty("name") val name: String?,
        @JsonProperty("title") val title: String?,
    )
}
