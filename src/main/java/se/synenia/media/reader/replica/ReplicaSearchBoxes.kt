package se.synenia.media.reader.replica

import java.io.Serializable

/** Search hits for the replica reader to mark on its pages; the archive search that finds them is a later part. */
class ReplicaSearchBoxes : Serializable
