/*
 * Reads a start-page part from API JSON into one of thirteen concrete part classes. Jackson reads
 * the "type" key and picks the subclass registered for that name under @JsonSubTypes. It then
 * binds the rest of the object, chiefly "params", into that subclass, and a missing "type" also
 * lands on the default class. The params types come from this package, the banner package and the
 * api appconfig package.
 */
package se.synenia.prenlyapi.api.model.startpage

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo
import se.synenia.prenlyapi.api.model.appconfig.LatestIssueParams
import se.synenia.prenlyapi.api.model.startpage.banner.BannerParams

/**
 * One part of the start page, told apart by "type"; an unknown type reads as StartPagePartEmpty.
 * Every part's params are required.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type", defaultImpl = StartPagePartEmpty::class)
@JsonSubTypes(
    JsonSubTypes.Type(StartPagePartArticles::class, name = "articles"),
    JsonSubTypes.Type(StartPagePartBanner::class, name = "banner"),
    JsonSubTypes.Type(StartPagePartCarousel::class, name = "carousel"),
    JsonSubTypes.Type(StartPagePartCarouselLarge::class, name = "carousel_large"),
    JsonSubTypes.Type(StartPagePartCarouselMedium::class, name = "carousel_medium"),
    JsonSubTypes.Type(StartPagePartCarouselSmall::class, name = "carousel_small"),
    JsonSubTypes.Type(StartPagePartEmpty::class, name = "empty"),
    JsonSubTypes.Type(StartPagePartHistorical::class, name = "historical"),
    JsonSubTypes.Type(StartPagePartLatestIssueHeader::class, name = "latest_issue_header"),
    JsonSubTypes.Type(StartPagePartPodcast::class, name = "podcast"),
    JsonSubTypes.Type(StartPagePartSingleIssue::class, name = "single_issue"),
    JsonSubTypes.Type(StartPagePartText::class, name = "text"),
    JsonSubTypes.Type(StartPagePartTitleGroup::class, name = "title_group"),
)
sealed class StartPagePart

/**
 * Articles part; its id may be null and its params use ArticlesParams.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class StartPagePartArticles(
    @JvmField @JsonProperty("id") val id: Int?,
    @JvmField @JsonProperty("params") val params: ArticlesParams,
) : StartPagePart()

/**
 * Banner part; its images, target and alt text come from BannerParams in the banner package.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class StartPagePartBanner(@JvmField @JsonProperty("params") val params: BannerParams) : StartPagePart()

/**
 * Plain carousel, the only carousel-shaped part that also carries an id, which may be null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class StartPagePartCarousel(
    @JvmField @JsonProperty("params") val params: CarouselStartPageComponentParams,
    @JvmField @JsonProperty("id") val id: Int?,
) : StartPagePart()

/**
 * Large carousel; shares the carousel params and differs from its siblings only by type name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class StartPagePartCarouselLarge(
    @JvmField @JsonProperty("params") val params: CarouselStartPageComponentParams,
) : StartPagePart()

/**
 * Medium carousel; same params as the other sizes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class StartPagePartCarouselMedium(
    @JvmField @JsonProperty("params") val params: CarouselStartPageComponentParams,
) : StartPagePart()

/**
 * Small carousel; same params as the other sizes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class StartPagePartCarouselSmall(
    @JvmField @JsonProperty("params") val params: CarouselStartPageComponentParams,
) : StartPagePart()

/**
 * Its params alone are nullable, so a fallback part with null or absent params still binds instead
 * of failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class StartPagePartEmpty(
    @JvmField @JsonProperty("params") val params: CarouselStartPageComponentParams?,
) : StartPagePart()

/**
 * Historical part, reusing the carousel params.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class StartPagePartHistorical(
    @JvmField @JsonProperty("params") val params: CarouselStartPageComponentParams,
) : StartPagePart()

/**
 * Latest-issue header part, with LatestIssueParams from the api appconfig package.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class StartPagePartLatestIssueHeader(
    @JvmField @JsonProperty("params") val params: LatestIssueParams,
) : StartPagePart()

/**
 * Podcast part; its id is a non-null Int, unlike the nullable ids of the articles and carousel
 * parts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class StartPagePartPodcast(
    @JvmField @JsonProperty("id") val id: Int,
    @JvmField @JsonProperty("params") val params: PodcastStartPageComponentParams,
) : StartPagePart()

/**
 * Single-issue part with SingleIssueStartPageComponentParams.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class StartPagePartSingleIssue(
    @JvmField @JsonProperty("params") val params: SingleIssueStartPageComponentParams,
) : StartPagePart()

/**
 * Text part with TextStartPageComponentParams.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class StartPagePartText(
    @JvmField @JsonProperty("params") val params: TextStartPageComponentParams,
) : StartPagePart()

/**
 * Title-group part; a non-null id and params that hold two ComponentHolder entries plus spacing
 * values.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class StartPagePartTitleGroup(
    @JvmField @JsonProperty("id") val id: Int,
    @JvmField @JsonProperty("params") val params: TitleGroupStartPageComponentParams,
) : StartPagePart()
