/*
 * Jackson model of the current user's session, filled through setters from snake_case JSON.
 * Unknown fields are ignored, and empty values are left out when it is written.
 */
package se.synenia.prenlyapi.api.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
class MeTO : Serializable {

    /**
     * Stays false when the JSON has no such field.
     */
    @JsonProperty("is_logged_in")
    var isLoggedIn: Boolean = false

    @JsonProperty("marketing_cloud_subscriber_key")
    var marketingCloudSubscriberKey: String? = null

    /**
     * Starts as a fresh object, so it is non-null even when the JSON omits it.
     */
    @JsonProperty("basic_user_info")
    var basicUserInfo = BasicUserInfoTO()

    @JsonProperty("global_event_data")
    var globalEventData: Map<String, String> = emptyMap()

    /**
     * The JSON key "favorites" maps to the property favoritesTO.
     */
    @JsonProperty("favorites")
    var favoritesTO = FavoritesTO()
}
