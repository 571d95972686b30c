/*
 * Wraps the template list. Its entries are nullable, so each TemplateInfoTO must be null-checked
 * before use.
 */
package se.synenia.prenlyapi.api.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class TemplateResponseTO(
    @JsonProperty("templates") val templates: List<TemplateInfoTO?>,
)
