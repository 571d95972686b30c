package se.synenia.prenlyapi.api.model.startpage

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The params of every carousel-shaped part (carousel, its sizes, historical and empty).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class CarouselStartPageComponentParams(
    @JsonProperty("header") val header: String?,
    @JsonProperty("titles") val titles: List<Int>?,
    @JsonProperty("limit") val limit: Int?,
    @JsonProperty("number_of_days") val numberOfDays: Int?,
    @JsonProperty("start_day") val startDay: Int?,
    @JsonProperty("count_issues_per_title") val countIssuesPerTitle: Boolean,
    @JsonProperty("background_color") val backgroundColor: String?,
    @JsonProperty("header_text_color") val headerTextColor: String?,
)
