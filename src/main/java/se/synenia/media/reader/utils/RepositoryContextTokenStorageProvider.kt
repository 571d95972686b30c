/*
 * Keeps the context token, its expiry time and the user token it was saved with in a private
 * SharedPreferences file. The file is opened from the application context when the object is first
 * used. Writes go through apply, so they reach disk asynchronously.
 */
package se.synenia.media.reader.utils

import android.content.Context
import android.content.SharedPreferences

import se.synenia.media.reader.activity.SyneniaReaderApplication

import se.synenia.prenlyapi.api.model.ContextTokenStorageProvider

object RepositoryContextTokenStorageProvider : ContextTokenStorageProvider {
    private const val PREF_CONTEXT_TOKEN = "ContextToken"
    /**
     * Same string as the file name, but keys and file names are separate namespaces.
     */
    private const val KEY_TOKEN = "ContextToken"
    private const val KEY_USER_TOKEN = "UserToken"
    private const val KEY_TOKEN_EXPIRE_DATE = "TokenExpireDate"

    val preferences = SyneniaReaderApplication.context.let {
        createPreference(it)
    }

    private fun createPreference(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREF_CONTEXT_TOKEN, Context.MODE_PRIVATE)
    }

    override fun clearCacheTokenInfo() {
        preferences.edit().clear().apply()
    }

    /**
     * Gives 0 when nothing has been saved or after clearCacheTokenInfo.
     */
    override fun getTokenExpirationDate(): Long {
        return preferences.getLong(KEY_TOKEN_EXPIRE_DATE, 0L)
    }

    override fun getContextToken(): String {
        return preferences.getString(KEY_TOKEN, "") ?: ""
    }

    /**
     * Read from Preferences, not this file, so clearCacheTokenInfo does not touch it.
     */
    override fun getPrenlyToken(): String {
        return Preferences.getPrenlyToken()
    }

    override fun getUserToken(): String {
        return preferences.getString(KEY_USER_TOKEN, "") ?: ""
    }

    /**
     * Also records the current Prenly token, so getUserToken later returns the token that was in
     * effect when this context token was saved.
     */
    override fun saveContextTokenInfo(tokenValue: String, tokenExpirationDate: Long) {
        preferences.edit()
            .putString(KEY_TOKEN, tokenValue)
            .putString(KEY_USER_TOKEN, Preferences.getPrenlyToken())
            .putLong(KEY_TOKEN_EXPIRE_DATE, tokenExpirationDate)
            .apply()
    }
}
