/*
 * Converts carousel params field by field between the API, domain and storage models. The same
 * eight values are copied in the same constructor order, and none is changed or defaulted.
 */
package unnamed

import se.synenia.prenly.domain.model.startpage.CarouselStartPageComponentParams
import se.synenia.prenlyapi.api.model.startpage.CarouselStartPageComponentParams as CarouselParamsTO
import se.synenia.storage.model.startpage.CarouselStartPageComponentParams as StoredCarouselParams

/** The params every carousel-shaped start-page part shares: API or storage -> domain -> storage. */
object CarouselParamsMapper {
    /**
     * The arguments are positional, so their order must match the domain constructor. Swapping two
     * parameters of the same type would still compile.
     */
    @JvmStatic
    fun toCarouselParams(params: StoredCarouselParams) = CarouselStartPageComponentParams(
        params.header, params.titles, params.limit, params.numberOfDays, params.startDay,
        params.countIssuesPerTitle, params.backgroundColor, params.headerTextColor,
    )

    /**
     * This is the reverse of toCarouselParams, used to write the params back to storage.
     */
    @JvmStatic
    fun toStorageParams(params: CarouselStartPageComponentParams) = StoredCarouselParams(
        params.header, params.titles, params.limit, params.numberOfDays, params.startDay,
        params.countIssuesPerTitle, params.backgroundColor, params.headerTextColor,
    )

    /** An unknown part type from the API may come without params. */
    @JvmStatic
    fun toDomain(params: CarouselParamsTO?) = params?.let {
        // Null params give null rather than a default set.
        CarouselStartPageComponentParams(
            it.header, it.titles, it.limit, it.numberOfDays, it.startDay,
            it.countIssuesPerTitle, it.backgroundColor, it.headerTextColor,
        )
    }
}
