/*
 * Holds the start page's top bar as read from API JSON: background colour, image, text colour and
 * a non-null hidden flag.
 */
package se.synenia.prenlyapi.api.model.startpage

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class StartPageTopBar(
    @JvmField @JsonProperty("background_color") val backgroundColor: String?,
    @JvmField @JsonProperty("image") val image: String?,
    @JvmField @JsonProperty("text_color") val textColor: String?,
    @JvmField @JsonProperty("hidden") val hidden: Boolean,
)
