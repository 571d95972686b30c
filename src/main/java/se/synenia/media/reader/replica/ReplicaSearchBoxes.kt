package se.synenia.media.reader.replica

import java.io.Serializable

/** Search hits for the replica reader to mark on its pages. */
class ReplicaSearchBoxes : Serializable
