package se.synenia.media.reader.event

import se.synenia.prenly.domain.model.IssueInfo

/** Posted when an issue's stored state changed: downloaded, its download removed. */
class IssueUpdatedEvent(@JvmField val issueInfo: IssueInfo)
