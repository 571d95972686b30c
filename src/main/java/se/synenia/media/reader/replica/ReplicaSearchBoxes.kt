package se.synenia.media.reader.replica

/** TEMP: the search hits to mark in the replica reader; the replica owner's class replaces this. */
class ReplicaSearchBoxes : java.io.Serializable
