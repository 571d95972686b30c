package se.synenia.prenlyapi.api.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * ads is required. Within an ad only id is non-null; pages, parts, name and both orientation
 * scripts may each be null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class InterstitialAdsResponseTO(
    @JsonProperty("ads") val ads: List<InterstitialAdTO>,
) {
    /**
     * pages and parts are the page numbers and part ids the ad is shown at.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class InterstitialAdTO(
        @JsonProperty("id") val id: String,
        @JsonProperty("name") val name: String?,
        @JsonProperty("pages") val pages: List<Int>?,
        @JsonProperty("parts") val parts: List<Int>?,
        @JsonProperty("script_portrait") val scriptPortrait: String?,
        @JsonProperty("script_landscape") val scriptLandscape: String?,
    )
}
