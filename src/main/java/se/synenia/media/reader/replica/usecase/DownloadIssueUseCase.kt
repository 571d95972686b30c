package se.synenia.media.reader.replica.usecase

import arrow.core.Either
import se.synenia.prenly.domain.model.Issue
import se.synenia.prenly.domain.model.IssueIdentifier

/** Gets an issue from the content server for the replica reader. */
interface DownloadIssueUseCase {
    /**
     * NoNetworkConnection means only that the request got no answer. Every other failure is Fail,
     * whose cause may be null.
     */
    sealed interface Error {
        /** The server could not be reached. */
        data object NoNetworkConnection : Error

        /** The server refused the issue or the request failed otherwise. */
        data class Fail(val cause: Throwable?) : Error
    }

    /** contextIssueIdentifier: the issue the reader was opened with, when it is not this one. */
    suspend fun invoke(
        issueIdentifier: IssueIdentifier,
        contextIssueIdentifier: IssueIdentifier? = null,
    ): Either<Error, Issue>
}
