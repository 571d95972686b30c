package se.synenia.media.reader.event

import se.synenia.prenly.domain.model.IssueIdentifier

/**
 * The backend refused access; mOnRetry repeats the refused action (for example after a login).
 */
class AccessDeniedEvent(
    @JvmField val mIssueIdentifier: IssueIdentifier?,
    @JvmField val mMessage: String?,
    @JvmField val mOnRetry: Runnable?,
)
