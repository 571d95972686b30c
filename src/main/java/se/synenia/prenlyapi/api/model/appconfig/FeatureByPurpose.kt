package se.synenia.prenlyapi.api.model.appconfig

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The feature ids each consent purpose covers.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class FeatureByPurpose(
    @JsonProperty("necessary") val necessary: List<String>,
    @JsonProperty("functional") val functional: List<String>,
    @JsonProperty("analytical") val analytical: List<String>,
    @JsonProperty("marketing") val marketing: List<String>,
)
