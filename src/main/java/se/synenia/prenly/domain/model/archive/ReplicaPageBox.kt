package se.synenia.prenly.domain.model.archive

/** A box on a replica page, in percent of the page; a hidden box gets no view. */
data class ReplicaPageBox(
    val left: Double,
    val top: Double,
    val width: Double,
    val height: Double,
    val type: ReplicaPageBoxType,
    val isVisible: Boolean = true,
)
