package se.synenia.prenlyapi.api.model.appconfig

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The checksum changes whenever the definition does.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class StartPage(
    @JsonProperty("checksum") val checksum: String?,
    @JsonProperty("definition") val definition: StartPageDefinition?,
)
