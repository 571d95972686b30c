package se.synenia.media.reader.utils

/**
 * What the repository keeps in memory for the app's lifetime: the custom strings once fetched.
 */
object RepositoryCacheProvider {
    /**
     * Volatile, so a value set on one thread is seen by readers on others.
     */
    @Volatile
    var customStrings: String? = null
}
