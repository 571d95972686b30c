package se.synenia.media.reader.event

import se.synenia.prenly.domain.model.IssueIdentifier

/** Posted when the user's trial period has ended for an issue's title; retry repeats the request. */
class TrialPeriodExpiredEvent(
    @JvmField val mIssueIdentifier: IssueIdentifier?,
    @JvmField val mRetryCallback: Runnable,
)
