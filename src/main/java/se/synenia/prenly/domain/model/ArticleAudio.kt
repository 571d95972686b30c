/*
 * Holds the audio URL of an article.
 */
package se.synenia.prenly.domain.model

data class ArticleAudio(val audioUrl: String)
