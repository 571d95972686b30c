package se.synenia.prenlyapi.api.model

/**
 * Where the context token, the user token it was issued for and its expiry (epoch millis) are
 * kept; getPrenlyToken is the signed-in user's token ("" when signed out).
 */
interface ContextTokenStorageProvider {
    fun clearCacheTokenInfo()
    fun getTokenExpirationDate(): Long
    fun getContextToken(): String
    fun getPrenlyToken(): String
    fun getUserToken(): String
    /**
     * tokenExpirationDate is epoch millis, the unit getTokenExpirationDate returns.
     */
    fun saveContextTokenInfo(tokenValue: String, tokenExpirationDate: Long)
}
