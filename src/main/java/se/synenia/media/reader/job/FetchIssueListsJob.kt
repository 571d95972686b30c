package se.synenia.media.reader.job

import retrofit2.HttpException
import se.synenia.media.reader.event.IssueUpdatedEvent
import se.synenia.media.reader.thread.EventBus
import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.media.reader.database.RepositoryIssueCacheProvider

/**
 * Fetches the issue lists of the titles: the issues named by issueIds when there are any, else
 * each title's newest, at most limit. cacheIssues keeps the fetched infos in the issue cache,
 * postUpdates posts an IssueUpdatedEvent for each. onDone gets the titles fetched, those the
 * server doesn't know (404), and the other failures by title.
 */
abstract class FetchIssueListsJob(
    private val titles: List<Int>,
    private val limit: Int,
    private val issueIds: List<String>?,
    private val cacheIssues: Boolean,
    private val postUpdates: Boolean,
) : Runnable {

    @JvmSuppressWildcards
    abstract fun onDone(completedIds: List<Int>, invalidIds: List<Int>, exceptions: Map<List<Int>, Throwable>)

    override fun run() {
        val repository = RepositoryFactory.obtainRepo()
        val completed = mutableListOf<Int>()
        val invalid = mutableListOf<Int>()
        val exceptions = mutableMapOf<List<Int>, Throwable>()
        for (titleId in titles) {
            // A null or empty issueIds fetches each title's newest issues.
            val result = if (issueIds.isNullOrEmpty()) {
                repository.requestLatestIssues(titleId, limit)
            } else {
                repository.requestIssues(titleId, issueIds)
            }.blockingFirst()
            val error = result.error
            when {
                error == null -> {
                    completed.add(titleId)
                    for (issueInfo in result.data) {
                        // A downloaded issue's info (with its date) stays as it is.
                        val known = RepositoryIssueCacheProvider.get(issueInfo.identifier)
                        if (cacheIssues && known?.downloadedDate == null) RepositoryIssueCacheProvider.update(issueInfo)
                        // A known issue posts its cached info, so listeners see a downloaded
                        // issue's stored state.
                        if (postUpdates) EventBus.getDefault().post(IssueUpdatedEvent(known ?: issueInfo))
                    }
                }
                // Any other failure is keyed by a list holding just that title.
                error is HttpException && error.code() == 404 -> invalid.add(titleId)
                else -> exceptions[listOf(titleId)] = error
            }
        }
        // Called once, on this thread, after every title, even when all of them failed.
        onDone(completed, invalid, exceptions)
    }
}
