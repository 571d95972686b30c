/*
 * Carries a banner part's settings read from API JSON: a non-null list of images, an optional
 * target and optional alt text.
 */
package se.synenia.prenlyapi.api.model.startpage.banner

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import se.synenia.prenlyapi.api.model.startpage.BannerImage

@JsonIgnoreProperties(ignoreUnknown = true)
data class BannerParams(
    @JvmField @JsonProperty("images") val images: List<BannerImage>,
    @JvmField @JsonProperty("target") val target: BannerTarget?,
    @JvmField @JsonProperty("alt_text") val altText: String?,
)
