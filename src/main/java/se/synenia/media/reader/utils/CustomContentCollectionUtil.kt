package se.synenia.media.reader.utils

import com.fasterxml.jackson.databind.ObjectMapper
import java.util.Locale

/**
 * Reads the backend's custom strings (fetched once and kept by RepositoryCacheProvider). A value is
 * either one string or an object of strings by locale ("sv_SE", "sv", ...).
 */
object CustomContentCollectionUtil {
    private val mapper = ObjectMapper()

    fun getString(key: String, fallback: String, locale: Locale): String {
        val json = RepositoryCacheProvider.customStrings ?: return fallback
        // Invalid JSON also gives the fallback; path() returns a missing node, never null, for an
        // absent key.
        val value = runCatching { mapper.readTree(json).path(key) }.getOrNull() ?: return fallback
        val text = when {
            value.isTextual -> value.asText()
            // For sv_SE this tries "sv_SE", then "sv-SE", then "sv"; the first string found wins.
            value.isObject -> sequenceOf(locale.toString(), locale.toLanguageTag(), locale.language)
                .map { value.path(it) }.firstOrNull { it.isTextual }?.asText()
            else -> null
        }
        // An empty string counts as missing.
        return if (text.isNullOrEmpty()) fallback else text
    }
}
