package se.synenia.media.reader.event

import se.synenia.prenly.domain.model.IssueIdentifier

/** Posted when the server refuses an issue the user has no subscription for; retry repeats the request. */
class SubscriptionRequiredEvent(
    @JvmField val mIssueIdentifier: IssueIdentifier?,
    @JvmField val mRetryCallback: Runnable,
)
