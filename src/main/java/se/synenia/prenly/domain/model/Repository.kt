/*
 * Declares the data operations for users, titles, issues, templates, articles, purchases, reports,
 * archive search, podcasts and start page content, with no implementation here. Results come in
 * three shapes: RxJava Observable or Completable streams, direct DataResult or ApiEmptyResponse
 * values returned to the caller, and one suspend function for coroutine callers. Several issue and
 * article calls take a backgroundCall flag. The paged queries take limit and offset.
 */
package se.synenia.prenly.domain.model

import io.reactivex.Completable
import io.reactivex.Observable
import org.joda.time.LocalDate

import se.synenia.prenly.domain.model.archive.ArchiveSearchResult
import se.synenia.prenly.domain.model.net.ApiEmptyResponse
import se.synenia.prenly.domain.model.net.DataResult
import se.synenia.prenly.domain.model.net.jsonrpc.TitlesRequestParams
import se.synenia.prenly.domain.model.startpage.ArticlesComponentData
import se.synenia.prenly.domain.response.EmptyResponse

/**
 * Data access contract: most calls return an Observable of DataResult or a DataResult directly, so
 * callers must handle both the streaming and the blocking shapes.
 */
interface Repository {
    // User
    fun authenticate(username: String, password: String, askPolite: Boolean): ApiEmptyResponse
    /**
     * Takes the user together with its login flag, the same pair that observeUserInfo emits as
     * UserWithLoginStatus.
     */
    fun notifyUserInfoChanged(
        user: User,
        isLoggedIn: Boolean,
    )

    /**
     * The return type is nullable, so callers must handle the case where no Auth module is
     * available.
     */
    fun getAuthModule(): Auth?
    fun getTokenByAuthorizationCode(
        authorizationCode: String,
        redirectUri: String?,
    ): ApiEmptyResponse

    fun userTokenValid(): ApiEmptyResponse

    fun getUserDataJwt(): Observable<DataResult<String>>
    fun observeUserInfo(): Observable<UserWithLoginStatus>
    fun blockingRequestUserInfo(): ApiEmptyResponse
    fun clearContextTokenData()
    fun requestCustomStrings(): DataResult<String>

    // Title
    fun requestTitleTransferList(): Observable<DataResult<FavoriteTransferList>>
    fun transferFavorites(): Observable<DataResult<TransferredFavorites>>
    fun addFavorites(titleId: Int): Observable<DataResult<EmptyResponse>>
    fun removeFavorites(titleId: Int): Observable<DataResult<EmptyResponse>>
    fun requestTitles(params: TitlesRequestParams): Observable<DataResult<List<Title>>>
    /**
     * Accepts a null titles list and returns its result directly rather than as a stream.
     */
    fun requestTitleGroups(titles: List<Title>?): DataResult<List<TitleGroup>>

    // Issue
    fun requestIssue(issueIdentifier: IssueIdentifier, backgroundCall: Boolean): DataResult<Issue>
    fun checkAccess(issueId: String?): Observable<DataResult<EmptyResponse>>
    /**
     * The identifier and the previous bundle token are both nullable, so implementations must
     * accept a call with neither set.
     */
    fun requestBundleToken(
        issueIdentifier: IssueIdentifier?,
        prevBundleToken: String?,
        backgroundCall: Boolean,
    ): DataResult<BundleResponse>

    fun requestCarouselIssues(
        titleIds: List<Int>?,
        numberOfDays: Int,
        startDay: Int,
        countIssuesPerTitle: Boolean,
    ): Observable<DataResult<List<IssueInfo>>>

    fun requestHistoricalIssues(
        titleId: Int,
        durations: List<Duration>,
        limit: Int,
    ): Observable<DataResult<List<IssueInfo>>>

    fun requestLatestIssues(titleId: Int, limit: Int): Observable<DataResult<List<IssueInfo>>>
    fun requestIssues(titleId: Int, issueIds: List<String>): Observable<DataResult<List<IssueInfo>>>
    fun requestIssueMetadata(issueIdentifier: IssueIdentifier): Observable<DataResult<IssueMetaData>>
    /**
     * Pages with limit and offset, and either date bound may be null.
     */
    fun requestIssueCollection(
        titleIds: List<Int>,
        limit: Int,
        offset: Int,
        fromDate: LocalDate?,
        toDate: LocalDate?,
    ): Observable<DataResult<IssueCollectionResult>>

    /**
     * This is the only suspend member, so it must be called from a coroutine. It returns the same
     * ApiEmptyResponse type as blockingRequestUserInfo.
     */
    suspend fun requestUserInfo(): ApiEmptyResponse

    // Templates
    fun requestTemplateInfo(
        identifier: IssueIdentifier,
        templateNames: List<String>,
        backgroundCall: Boolean,
    ): Observable<DataResult<List<TemplateInfo>>>

    fun requestArticle(
        issueId: String,
        articleIds: Collection<Int>,
        backgroundCall: Boolean,
    ): DataResult<List<Article>>

    /**
     * Takes the same parameters and result type as requestArticle. Article ids are a Collection,
     * so a set or a list can be passed.
     */
    fun requestArticleWithDocument(
        issueId: String,
        articleIds: Collection<Int>,
        backgroundCall: Boolean,
    ): DataResult<List<Article>>

    fun requestSupportCode(deviceInfo: Map<String, String>): DataResult<SupportCodeResponse>

    fun validatePurchase(purchase: PurchaseValidationParams): ApiEmptyResponse

    fun requestInterstitialAds(titleId: Int): Observable<DataResult<TitleInterstitialAd>>

    /**
     * Two overloads: one returns a Completable that sends the report when subscribed, the other
     * takes an instance id and returns the response directly.
     */
    fun sendReport(): Completable

    fun sendReport(firebaseInstanceId: String): ApiEmptyResponse

    fun searchArchiveItems(
        enabledTitles: List<Int>,
        queryText: String,
        limit: Int,
        offset: Int,
        fromDate: LocalDate?,
        toDate: LocalDate?,
    ): Observable<DataResult<ArchiveSearchResult>>

    fun logout(): Observable<DataResult<EmptyResponse>>
    fun shareSpread(spreadId: Int): DataResult<String>
    fun shareArticle(issueId: String, articleId: Int): DataResult<String>
    /**
     * Both posting methods take a Runnable and return nothing, so any result must be delivered by
     * the task itself.
     */
    fun postRequest(task: Runnable)
    fun postImmediateRequest(task: Runnable)
    fun getPodcasts(): Observable<DataResult<List<Podcast>>>
    fun getPodcast(podcastSlug: String): Observable<DataResult<Podcast>>
    /**
     * With the defaults, the first page is limit 20 and offset 0, and the next page of the same
     * size passes offset 20.
     */
    fun getPodcastEpisodes(podcastSlug: String, limit: Int = 20, offset: Int = 0): Observable<DataResult<List<PodcastEpisode>>>
    fun getPodcastEpisode(podcastSlug: String, episodeSlug: String): Observable<DataResult<PodcastEpisode>>
    fun getPodcastEpisodeAudio(podcastSlug: String, episodeSlug: String): Observable<DataResult<PodcastEpisodeAudio>>
    fun getStartPageComponentArticles(componentId: Int): Observable<DataResult<ArticlesComponentData>>
    fun getStartPagePodcastEpisodes(componentId: Int): Observable<DataResult<List<PodcastStartPageEpisode>>>

    fun getArticleAudio(issueId: String, articleId: Int): Observable<DataResult<ArticleAudio>>
}
