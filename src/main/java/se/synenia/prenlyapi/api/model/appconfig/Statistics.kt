/*
 * Wraps the list of statistics modules; the list is required whenever the statistics section is
 * present.
 */
package se.synenia.prenlyapi.api.model.appconfig

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class Statistics(@JsonProperty("modules") val modules: List<StatisticsModuleTO>)
