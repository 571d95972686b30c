/*
 * Holds the start page's colors and optional background image as strings, plus the required top
 * bar and layout. layout is a @JvmField, so Java reads it as a public field.
 */
package se.synenia.prenlyapi.api.model.appconfig

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import se.synenia.prenlyapi.api.model.startpage.StartPageTopBar

@JsonIgnoreProperties(ignoreUnknown = true)
data class StartPageDefinition(
    @JsonProperty("background_color") val backgroundColor: String?,
    @JsonProperty("primary_color") val primaryColor: String?,
    @JsonProperty("secondary_color") val secondaryColor: String?,
    @JsonProperty("background_image") val backgroundImage: String?,
    @JsonProperty("top_bar") val topBar: StartPageTopBar,
    @JvmField @JsonProperty("layout") val layout: StartPageLayout,
)
