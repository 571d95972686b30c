/*
 * The outcome of loading the app config; isError is true only for Error.
 */
package se.synenia.prenly.domain.model

sealed class AppConfigResult {
    val isError: Boolean
        get() = this is Error

    data class Success(val appConfig: AppConfig) : AppConfigResult()

    data class Error(val error: Throwable) : AppConfigResult()
}
