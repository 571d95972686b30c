package se.synenia.media.reader.net.apiRequestHandle

import se.synenia.media.reader.utils.RepositoryFactory

/** Queues work that calls the content server on the repository's request executor, off the main thread. */
object ApiRequestHandler {
    @JvmStatic
    fun postRequest(request: Runnable) {
        // The repository is looked up on every call, and this returns without waiting.
        RepositoryFactory.obtainRepo().postRequest(request)
    }
}
