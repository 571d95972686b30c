/*
 * Holds the start page's layout type, which may be null, and its required list of parts, kept in
 * JSON order.
 */
package se.synenia.prenlyapi.api.model.appconfig

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import se.synenia.prenlyapi.api.model.startpage.StartPagePart

@JsonIgnoreProperties(ignoreUnknown = true)
data class StartPageLayout(
    @JsonProperty("type") val type: String?,
    @JsonProperty("parts") val parts: List<StartPagePart>,
)
