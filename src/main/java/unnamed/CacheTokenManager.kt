package unnamed

import com.fasterxml.jackson.databind.ObjectMapper
import io.reactivex.Single
import java.io.IOException
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import se.synenia.prenlyapi.api.model.ContextTokenStorageProvider

/**
 * Keeps the context token the cached content calls carry. A new one is fetched from tokenUrl
 * (answer {"context_token": "...", "expires_in": seconds}) when none is stored, the stored one
 * has expired, or it was issued for another user token.
 */
class CacheTokenManager(
    private val client: OkHttpClient,
    private val tokenUrl: HttpUrl,
    private val storage: ContextTokenStorageProvider,
) {

    /**
     * Null while the stored token is good; otherwise a Single that fetches and stores a new token
     * and emits it.
     */
    fun requestCacheTokenStream(): Single<String>? {
        // The stored token is reused only when it is non-empty, unexpired, and was issued for the
        // current user token.
        if (storage.getContextToken().isNotEmpty() &&
            storage.getTokenExpirationDate() > System.currentTimeMillis() &&
            storage.getUserToken() == storage.getPrenlyToken()
        ) {
            // Null tells the caller to keep using the stored token.
            return null
        }
        // Nothing runs until subscription; execute blocks, so subscribe off the main thread.
        return Single.fromCallable {
            // OkHttp requires a body for POST, so an empty one is sent.
            val request = Request.Builder().url(tokenUrl).post(ByteArray(0).toRequestBody()).build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    throw IOException("Context token request failed: HTTP ${response.code}")
                }
                // A missing field gives null from get, and the Single fails.
                val body = objectMapper.readTree(response.body!!.string())
                val token = body.get("context_token").asText()
                // expires_in is in seconds; for example, 3600 stores now plus 3,600,000 ms.
                storage.saveContextTokenInfo(token, System.currentTimeMillis() + body.get("expires_in").asLong() * 1000)
                token
            }
        }
    }

    fun clearCacheTokenInfo() {
        storage.clearCacheTokenInfo()
    }

    private companion object {
        val objectMapper = ObjectMapper()
    }
}
