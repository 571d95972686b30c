package se.synenia.media.reader.event

import se.synenia.prenly.domain.model.IssueInfo

/** Posted when what the app knows about an issue changed (downloaded, removed, refreshed). */
class IssueUpdatedEvent(@JvmField val issueInfo: IssueInfo)
