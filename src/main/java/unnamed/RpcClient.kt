/*
 * Sends JSON-RPC 2.0 calls through OkHttp and reduces every outcome to a SuccessResponse holding
 * either the result as a JSON string or an ApiError. call builds the envelope, adds the stored
 * token when one exists, and blocks the calling thread until the reply arrives. Transport failures
 * and non-2xx statuses become NetworkError; a JSON-RPC error object is sorted by its code. One
 * client is kept and reused while getInstance receives an equal config, and replaced when it does
 * not.
 */
package unnamed

import java.io.FileNotFoundException
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import se.synenia.media.reader.utils.Preferences

/** clientSettings gives the server the JSON-RPC requests go to. */
data class RpcClientConfig(val clientSettings: ApiConfigurationProvider)

/**
 * JSON-RPC 2.0 over HTTP: POST {base}jsonrpc, with "Authorization: Bearer <token>" once signed in.
 */
class RpcClient private constructor(private val config: RpcClientConfig) {
    /**
     * Each RpcClient has its own OkHttpClient, so a client made for a new configuration starts
     * with fresh connections.
     */
    private val client = OkHttpClient()
    /**
     * Ids start at 1 and increase atomically across threads. The reply's id is not compared with
     * the one sent.
     */
    private val nextId = AtomicInteger()

    /** Sends method with its named params and waits for the reply. */
    fun call(method: String, params: JsonObject): SuccessResponse {
        val body = buildJsonObject {
            put("jsonrpc", "2.0")
            put("id", nextId.incrementAndGet())
            put("method", method)
            put("params", params)
        }
        val request = Request.Builder()
            .url(config.clientSettings.getBaseJsonRpcUrl() + "jsonrpc")
            .post(body.toString().toRequestBody("application/json".toMediaType()))
        val token = Preferences.getPrenlyToken()
        // An empty token means signed out, so no Authorization header is added.
        if (token.isNotEmpty()) {
            request.header("Authorization", "Bearer $token")
        }
        val reply = try {
            // use closes the response after the body is read, on success and on throw alike.
            client.newCall(request.build()).execute().use { response ->
                // As with HttpURLConnection, a missing endpoint reads as FileNotFoundException.
                if (response.code == 404) throw FileNotFoundException(response.request.url.toString())
                // Any other non-2xx status, for example 500, becomes IOException("HTTP 500") and
                // so a NetworkError below.
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                Json.parseToJsonElement(response.body!!.string()).jsonObject
            }
        } catch (e: IOException) {
            return SuccessResponse(null, NetworkError(e))
        }
        // Without an error object the result is re-serialized with toString. A missing result
        // therefore becomes the text "null", and a string result keeps its quotes.
        val error = reply["error"] as? JsonObject ?: return SuccessResponse(reply["result"].toString(), null)
        // The code must be present and an integer; otherwise this line throws instead of returning
        // a response.
        val code = error["code"]!!.jsonPrimitive.int
        val message = error["message"]?.jsonPrimitive?.content.orEmpty()
        return SuccessResponse(
            null,
            when (code) {
                // -32001 maps to the shared InvalidTokenError and -32002 to a
                // PurchaseValidationError with the server's message. Any other code, for example
                // -32601, becomes ServerError(code, message).
                INVALID_TOKEN -> InvalidTokenError
                PURCHASE_VALIDATION_FAILED -> PurchaseValidationError(message)
                else -> ServerError(code, message)
            },
        )
    }

    companion object {
        private const val INVALID_TOKEN = -32001
        private const val PURCHASE_VALIDATION_FAILED = -32002
        /**
         * The last client built. An equal config (compared through the data class) reuses it; a
         * different one replaces it.
         */
        private var instance: RpcClient? = null

        /** The client for config, made anew when the configuration changes. */
        @Synchronized
        fun getInstance(config: RpcClientConfig): RpcClient =
            instance?.takeIf { it.config == config } ?: RpcClient(config).also { instance = it }
    }
}
