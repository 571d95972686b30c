package se.synenia.prenlyapi.api.model.startpage

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A component named by name, its params kept as the loose JSON values they came with.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ComponentHolder(
    @JvmField @JsonProperty("name") val name: String?,
    @JvmField @JsonProperty("params") val params: Map<String, Any?>?,
)
