package unnamed

/** A JSON-RPC call and how its reply becomes the repository's data. */
class DataRequest<T>(
    val call: () -> SuccessResponse,
    val mapper: (SuccessResponse) -> T,
)

/** A JSON-RPC call without data: onSuccess handles the reply, onError (if any) the failure. */
class EmptyRequest(
    val call: () -> SuccessResponse,
    val onSuccess: (SuccessResponse) -> Any?,
    val onError: ((ApiError) -> Unit)? = null,
)
