package se.synenia.prenly.domain.model

/** Backend errors the app tells apart. */
sealed class HttpError(message: String? = null) : Exception(message) {
    /**
     * Both subclasses take an optional message that defaults to null.
     */
    class AccessDeniedError(message: String? = null) : HttpError(message)
    class ServerUnreachableError(message: String? = null) : HttpError(message)
}
