/*
 * Tells what a replica page box stands for: an article, a URL with an optional public ref, or a
 * search word.
 */
package se.synenia.prenly.domain.model.archive

sealed class ReplicaPageBoxType {
    data class Article(val articleId: Int, val subArticleId: Int?) : ReplicaPageBoxType()
    data class Url(val url: String, val publicRef: String?) : ReplicaPageBoxType()
    data object SearchWord : ReplicaPageBoxType()
}
