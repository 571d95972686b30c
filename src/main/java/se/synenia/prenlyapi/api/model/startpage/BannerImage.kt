/*
 * Holds one banner picture read from API JSON: its size class and its source, either of which may
 * be missing.
 */
package se.synenia.prenlyapi.api.model.startpage

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class BannerImage(
    @JvmField @JsonProperty("size_class") val sizeClass: String?,
    @JvmField @JsonProperty("source") val source: String?,
)
