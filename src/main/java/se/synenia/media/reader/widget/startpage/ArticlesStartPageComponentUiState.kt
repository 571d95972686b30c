package se.synenia.media.reader.widget.startpage

import se.synenia.prenly.domain.model.Article

/** What the articles part shows: loading, the articles, or that they could not be had. */
sealed class ArticlesStartPageComponentUiState {
    object Loading : ArticlesStartPageComponentUiState()
    data class Content(val articles: List<Article>) : ArticlesStartPageComponentUiState()
    data class Error(val throwable: Throwable?) : ArticlesStartPageComponentUiState()
}
