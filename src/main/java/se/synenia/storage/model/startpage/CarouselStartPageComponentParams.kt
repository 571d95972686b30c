package se.synenia.storage.model.startpage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Shared by every carousel-shaped part (carousel, its sized variants, historical and empty). All
 * fields default, since an unknown part type decoded as StartPagePartEmpty brings params of any
 * shape.
 */
@Serializable
data class CarouselStartPageComponentParams(
    val header: String? = null,
    val titles: List<Int>? = null,
    val limit: Int? = null,
    @SerialName("number_of_days")
    val numberOfDays: Int? = null,
    @SerialName("start_day")
    val startDay: Int? = null,
    @SerialName("count_issues_per_title")
    val countIssuesPerTitle: Boolean = false,
    @SerialName("background_color")
    val backgroundColor: String? = null,
    @SerialName("header_text_color")
    val headerTextColor: String? = null,
)
