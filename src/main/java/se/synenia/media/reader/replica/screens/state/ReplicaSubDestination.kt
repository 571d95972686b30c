package se.synenia.media.reader.replica.screens.state

import java.io.Serializable

/** Where inside an issue the replica reader opens, besides its pages. */
sealed class ReplicaSubDestination : Serializable {
    /**
     * Every case is Serializable through the sealed parent, so a destination can be written out
     * with Java serialization.
     */
    data class Article(val articleId: Int) : ReplicaSubDestination()

    data object Overview : ReplicaSubDestination()

    data object CollectiveWork : ReplicaSubDestination()
}
