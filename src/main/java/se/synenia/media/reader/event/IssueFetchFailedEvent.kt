package se.synenia.media.reader.event

import se.synenia.prenly.domain.model.IssueIdentifier

/** Posted when an issue to be opened could not be fetched from the server. */
class IssueFetchFailedEvent(@JvmField val issueIdentifier: IssueIdentifier?, @JvmField val error: Throwable?)
