package se.synenia.media.reader.event

import se.synenia.prenly.domain.model.IssueIdentifier

/** Posted when an issue's files could not be downloaded for offline reading. */
class IssueBundleDownloadFailedEvent(@JvmField val issueIdentifier: IssueIdentifier)
