package se.synenia.media.reader.replica.screens.state

/**
 * A pager's adapter position and the one it had before the last change; both equal means no
 * change is pending.
 */
data class ReplicaScreenPositionData(
    val position: ReplicaScreenAdapterPos = ReplicaScreenAdapterPos(0),
    val prevPosition: ReplicaScreenAdapterPos = position,
)
