package se.synenia.media.reader.event

import se.synenia.prenly.domain.model.IssueInfo

/** Posted when the user asks to remove a downloaded issue from the start page. */
class StartPageAskRemoveIssueEvent(@JvmField val issueInfo: IssueInfo)
