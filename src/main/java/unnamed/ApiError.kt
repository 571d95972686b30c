package unnamed

/**
 * Why a JSON-RPC request failed.
 */
sealed interface ApiError

/** The user token was rejected (code -32001). */
data object InvalidTokenError : ApiError

/** No answer from the server: no connection, or an HTTP error (a 404 as FileNotFoundException). */
data class NetworkError(val cause: Throwable) : ApiError

/** The server refused a purchase (code -32002); reason is its message. */
data class PurchaseValidationError(val reason: String) : ApiError

/** Any other JSON-RPC error. */
data class ServerError(val code: Int, val message: String) : ApiError

/**
 * The message is the error's toString. For a NetworkError, toRepositoryException also passes its
 * cause.
 */
class RepositoryException(val error: ApiError, cause: Throwable? = null) : Exception(error.toString(), cause)

/** The failure a repository result carries for an ApiError. */
fun toRepositoryException(error: ApiError): Throwable =
    RepositoryException(error, (error as? NetworkError)?.cause)
