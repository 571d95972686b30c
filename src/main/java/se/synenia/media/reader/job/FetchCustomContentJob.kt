package se.synenia.media.reader.job

import se.synenia.media.reader.utils.RepositoryFactory

/** Fetches the app's custom strings, which the repository keeps for the rest of the run. */
class FetchCustomContentJob : Runnable {
    override fun run() {
        // The result is not read here; other code takes it from the repository.
        RepositoryFactory.obtainRepo().requestCustomStrings()
    }
}
