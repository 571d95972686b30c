package se.synenia.media.reader.event;

import se.synenia.prenly.domain.model.IssueIdentifier;

/** Access to an issue was denied; mOnRetry runs once access may have been granted. */
public class AccessDeniedEvent {
    public final IssueIdentifier mIssueIdentifier;
    public final String mMessage;
    public final Runnable mOnRetry;

    public AccessDeniedEvent(IssueIdentifier issueIdentifier, String message, Runnable onRetry) {
        mIssueIdentifier = issueIdentifier;
        mMessage = message;
        mOnRetry = onRetry;
    }
}
