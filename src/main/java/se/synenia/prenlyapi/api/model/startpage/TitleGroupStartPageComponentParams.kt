package se.synenia.prenlyapi.api.model.startpage

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Both components are required.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class TitleGroupStartPageComponentParams(
    @JvmField @JsonProperty("internal_spacing") val internalSpacing: Int,
    @JvmField @JsonProperty("external_spacing") val externalSpacing: Int,
    @JvmField @JsonProperty("group_types") val _groupTypes: List<String>?,
    @JvmField @JsonProperty("primary_component") val primaryComponent: ComponentHolder,
    @JvmField @JsonProperty("secondary_component") val secondaryComponent: ComponentHolder,
)
