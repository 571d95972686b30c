/*
 * Declares the Retrofit content calls for ads, issues, podcasts, start-page components, templates
 * and titles. Each path is relative to the configured base URL, and each call returns an RxJava
 * Single, so no request is sent until it is subscribed. The Single then emits the decoded JSON
 * body, or fails with an HttpException on an error status. List arguments go through
 * CommaSeparatedList.
 */
package se.synenia.prenlyapi.api

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import se.synenia.prenlyapi.api.model.AvailableTitlesListResponseTO
import se.synenia.prenlyapi.api.model.InterstitialAdsResponseTO
import se.synenia.prenlyapi.api.model.IssueListTO
import se.synenia.prenlyapi.api.model.IssueMetaDataResponseTO
import se.synenia.prenlyapi.api.model.PodcastEpisodeTO
import se.synenia.prenlyapi.api.model.PodcastStartPageEpisodeResultTO
import se.synenia.prenlyapi.api.model.PodcastTO
import se.synenia.prenlyapi.api.model.TemplateResponseTO
import se.synenia.prenlyapi.api.model.request.CommaSeparatedList
import se.synenia.prenlyapi.api.model.request.Duration
import se.synenia.prenlyapi.api.model.startpage.StartPageArticleDataTO

/**
 * The cacheable content calls; when the app config enables context tokens they carry the
 * X-Prenly-Context-Token header.
 */
interface ContextTokenAwarePrenlyRestApi {

    /**
     * The title id is put into the path, so 7 gives api/titles/7/ads.
     */
    @GET("api/titles/{titleId}/ads")
    fun getAllActiveAds(@Path("titleId") titleId: Int): Single<InterstitialAdsResponseTO>

    /**
     * All four query parameters are non-null Kotlin values, so each one is sent on every call.
     */
    @GET("api/issues/carousel")
    fun getCarouselIssues(
        @Query("titles") titleIds: CommaSeparatedList<Int>,
        @Query("number_of_days") numberOfDays: Int,
        @Query("start_day") startDay: Int,
        @Query("count_issues_per_title") countIssuesPerTitle: Boolean,
    ): Single<IssueListTO>

    /**
     * Takes a title in the path and a list of offsets sent as the single offsets parameter.
     */
    @GET("api/titles/{titleId}/issues/historical")
    fun getHistoricalIssues(
        @Path("titleId") titleId: Int,
        @Query("offsets") durations: CommaSeparatedList<Duration>,
    ): Single<IssueListTO>

    /**
     * Loads the article data of one articles start-page component by its id.
     */
    @GET("api/start-page/components/{componentId}/articles")
    fun getStartPageComponentArticles(@Path("componentId") componentId: Int): Single<StartPageArticleDataTO>

    /**
     * Pages through the issues of several titles with limit and offset; Retrofit leaves a query
     * parameter out when its value is null, so a null fromDate or toDate drops that end of the
     * date range.
     */
    @GET("api/issues")
    fun getIssueCollection(
        @Query("titles") titleIds: CommaSeparatedList<Int>,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
        @Query("from_date") fromDate: String?,
        @Query("to_date") toDate: String?,
    ): Single<IssueListTO>

    /**
     * Fetches the metadata of one issue; the string issue id becomes a path segment, which
     * Retrofit URL-encodes.
     */
    @GET("api/issues/{issueId}")
    fun getIssueMeta(@Path("issueId") issueId: String): Single<IssueMetaDataResponseTO>

    /**
     * Asks the title's issue list for the given issue ids, sent as the ids parameter, not the
     * latest endpoint below.
     */
    @GET("api/titles/{titleId}/issues")
    fun getIssuesLatest(
        @Path("titleId") titleId: Int,
        @Query("ids") issueIds: CommaSeparatedList<String>,
    ): Single<IssueListTO>

    /**
     * Asks the latest endpoint of one title for limit issues.
     */
    @GET("api/titles/{titleId}/issues/latest")
    fun getLatestIssues(@Path("titleId") titleId: Int, @Query("limit") limit: Int): Single<IssueListTO>

    /**
     * Looks up one podcast by its slug.
     */
    @GET("api/podcasts/{podcast}")
    fun getPodcast(@Path("podcast") podcastSlug: String): Single<PodcastTO>

    /**
     * Looks up one episode by podcast slug and episode slug, both put into the path.
     */
    @GET("api/podcasts/{podcast}/episodes/{episode}")
    fun getPodcastEpisode(
        @Path("podcast") podcastSlug: String,
        @Path("episode") episodeSlug: String,
    ): Single<PodcastEpisodeTO>

    /**
     * Pages through a podcast's episodes; the body is a JSON array decoded straight into a list.
     */
    @GET("api/podcasts/{podcast}/episodes")
    fun getPodcastEpisodes(
        @Path("podcast") podcastSlug: String,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int,
    ): Single<List<PodcastEpisodeTO>>

    /**
     * Lists the podcasts; the response body is a JSON array.
     */
    @GET("api/podcasts")
    fun getPodcasts(): Single<List<PodcastTO>>

    /**
     * Loads the episodes chosen for one podcast start-page component by its id.
     */
    @GET("api/start-page/components/{componentId}/episodes")
    fun getStartPagePodcastEpisode(@Path("componentId") componentId: Int): Single<PodcastStartPageEpisodeResultTO>

    /**
     * Fetches a title's templates by the list of names sent in one names parameter.
     */
    @GET("api/titles/{titleId}/templates")
    fun getTemplate(
        @Path("titleId") titleId: Int,
        @Query("names") templateNames: CommaSeparatedList<String>,
    ): Single<TemplateResponseTO>

    /**
     * Lists the available titles; the preferred title id is a non-null Int, so it is always sent.
     */
    @GET("api/titles")
    fun getTitles(@Query("preferred_title_id") userPreferredTitleId: Int): Single<AvailableTitlesListResponseTO>
}
