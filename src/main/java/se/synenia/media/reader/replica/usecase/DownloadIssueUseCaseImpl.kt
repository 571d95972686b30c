/*
 * Turns the callback- and event-bus-driven IssueDownloadService into one suspending call that
 * returns Either. A throwaway listener is registered on the bus before the fetch starts, so
 * failure events for this issue can end the wait, while the service callback ends it with the
 * issue. Whichever outcome comes first resumes the coroutine and unregisters the listener, and
 * cancellation unregisters it too.
 */
package se.synenia.media.reader.replica.usecase

import arrow.core.Either
import kotlinx.coroutines.suspendCancellableCoroutine
import se.synenia.media.reader.event.IssueFetchFailedEvent
import se.synenia.media.reader.event.SubscriptionRequiredEvent
import se.synenia.media.reader.service.issuedownloadservice.IssueDownloadService
import se.synenia.media.reader.thread.EventBus
import se.synenia.prenly.domain.model.Issue
import se.synenia.prenly.domain.model.IssueIdentifier
import unnamed.NetworkError
import unnamed.RepositoryException

/**
 * Fetches the issue through IssueDownloadService, which hands it over on success and posts why not
 * on the event bus otherwise: a failed request (no answer from the server: NoNetworkConnection) or
 * no access to the issue.
 */
class DownloadIssueUseCaseImpl(private val eventBus: EventBus) : DownloadIssueUseCase {
    override suspend fun invoke(
        issueIdentifier: IssueIdentifier,
        contextIssueIdentifier: IssueIdentifier?,
    ): Either<DownloadIssueUseCase.Error, Issue> = suspendCancellableCoroutine { continuation ->
        val listener = object {
            fun finish(result: Either<DownloadIssueUseCase.Error, Issue>) {
                eventBus.unregister(this)
                // The isActive check keeps the continuation from being resumed twice, e.g. when a
                // failure event and the success callback both arrive.
                if (continuation.isActive) continuation.resumeWith(Result.success(result))
            }

            @Suppress("unused")
            fun onEvent(event: IssueFetchFailedEvent) {
                if (event.issueIdentifier != issueIdentifier) return
                // Only a RepositoryException that wraps a NetworkError counts as no answer from
                // the server; any other error, null included, becomes Fail carrying that error.
                val noAnswer = (event.error as? RepositoryException)?.error is NetworkError
                finish(Either.Left(if (noAnswer) DownloadIssueUseCase.Error.NoNetworkConnection else DownloadIssueUseCase.Error.Fail(event.error)))
            }

            @Suppress("unused")
            fun onEvent(event: SubscriptionRequiredEvent) {
                if (event.mIssueIdentifier == issueIdentifier) finish(Either.Left(DownloadIssueUseCase.Error.Fail(null)))
            }
        }
        eventBus.register(listener)
        continuation.invokeOnCancellation { eventBus.unregister(listener) }
        IssueDownloadService.forIssue(issueIdentifier)
            .with { _, issue, _, _, _ -> listener.finish(Either.Right(issue!!)) }
            .fetch()
    }
}
