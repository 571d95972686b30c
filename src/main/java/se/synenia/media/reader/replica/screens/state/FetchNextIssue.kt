package se.synenia.media.reader.replica.screens.state

// The issue right after the last one whose data is loaded, or null if none is loaded or it is the last issue.
internal fun findFetchNextIssue(loaded: ReplicaScreenState.Loaded) = loaded.data.issueIdentifiers
    .indexOfLast { loaded.data.issuesData[it] != null }
    .takeIf { it >= 0 }
    ?.let { loaded.data.issueIdentifiers.getOrNull(it + 1) }
