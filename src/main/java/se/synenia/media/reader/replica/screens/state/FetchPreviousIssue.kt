package se.synenia.media.reader.replica.screens.state

// The issue right before the first one whose data is loaded, or null if none is loaded or it is the first issue.
internal fun findFetchPreviousIssue(loaded: ReplicaScreenState.Loaded) = loaded.data.issueIdentifiers
    .indexOfFirst { loaded.data.issuesData[it] != null }
    .takeIf { it >= 0 }
    ?.let { loaded.data.issueIdentifiers.getOrNull(it - 1) }
