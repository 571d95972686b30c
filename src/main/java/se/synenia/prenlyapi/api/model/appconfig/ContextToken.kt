package se.synenia.prenlyapi.api.model.appconfig

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Whether content calls carry a context token, and the URL (absolute, or relative to the
 * server's base URL) that hands them out.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ContextToken(
    @JsonProperty("enabled") val enabled: Boolean,
    @JsonProperty("api_url") val apiUrl: String?,
)
