package se.synenia.prenlyapi.api.model.authentication

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * expires_in is in seconds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class AuthenticateAccessTokenResponseTO(
    @JsonProperty("access_token") val accessToken: String,
    @JsonProperty("expires_in") val expiresIn: Long,
)
