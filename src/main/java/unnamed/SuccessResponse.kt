package unnamed

/**
 * A JSON-RPC reply: data is the result re-serialized as a JSON string, or error says why there is
 * none.
 */
class SuccessResponse(
    @JvmField val data: String?,
    @JvmField val error: ApiError?,
)
