/*
 * One podcast, identified by its required slug. name may be null, and description reads as null
 * when absent.
 */
package se.synenia.prenlyapi.api.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class PodcastTO(
    @JsonProperty("slug") val slug: String,
    @JsonProperty("name") val name: String?,
    @JsonProperty("description") val description: String? = null,
)
