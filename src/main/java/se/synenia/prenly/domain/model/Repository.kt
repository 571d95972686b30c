package se.synenia.prenly.domain.model

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import org.joda.time.LocalDate

import se.synenia.prenly.domain.model.archive.ArchiveSearchResult
import se.synenia.prenly.domain.model.net.ApiEmptyResponse
import se.synenia.prenly.domain.model.net.DataResult
import se.synenia.prenly.domain.model.net.jsonrpc.TitlesRequestParams
import se.synenia.prenly.domain.model.startpage.ArticlesComponentData
import se.synenia.prenly.domain.response.EmptyResponse

/**
 * Data access contract: most calls return either a Flow of DataResult or a DataResult directly, so
 * callers must handle both the streaming and the blocking shapes.
 */
interface Repository {
    // User
    fun authenticate(username: String, password: String, ask_polite: Boolean): ApiEmptyResponse
    fun notifyUserInfoChanged(
        user: User,
        guest: Boolean,
    )

    fun getAuthModule(): Auth?
    fun getTokenByAuthorizationCode(
        authorizationCode: String,
        redirectUri: String?,
    ): ApiEmptyResponse

    fun userTokenValid(): ApiEmptyResponse

    fun getUserDataJwt(): Flow<DataResult<String>>
    fun observeUserInfo(): Flow<UserWithLoginStatus>
    fun blockingRequestUserInfo(): ApiEmptyResponse
    fun clearContextTokenData()
    fun requestCustomStrings(): DataResult<String>

    // Title
    fun requestTitleTransferList(): Flow<DataResult<FavoriteTransferList>>
    fun transferFavorites(): Flow<DataResult<TransferredFavorites>>
    fun addFavorites(titleId: Int): Flow<DataResult<EmptyResponse>>
    fun removeFavorites(titleId: Int): Flow<DataResult<EmptyResponse>>
    fun requestTitles(params: TitlesRequestParams): Flow<DataResult<List<Title>>>
    fun requestTitleGroups(titles: List<Title>?): DataResult<List<TitleGroup>>

    // Issue
    fun requestIssue(issueIdentifier: IssueIdentifier, backgroundCall: Boolean): DataResult<Issue>
    fun checkAccess(issueId: String?): Flow<DataResult<EmptyResponse>>
    /**
     * Takes the previous bundle token, which may be null on the first request, alongside an
     * optional issue identifier.
     */
    fun requestBundleToken(
        issueIdentifier: IssueIdentifier?,
        prevBundleToken: String?,
        backgroundCall: Boolean,
    ): DataResult<BundleResponse>

    /**
     * startDay and numberOfDays select the date window; countIssuesPerTitle decides whether the
     * limit applies per title.
     */
    fun requestCarouselIssues(
        titleIds: List<Int>?,
        numberOfDays: Int,
        startDay: Int,
        countIssuesPerTitle: Boolean,
    ): Flow<DataResult<List<IssueInfo>>>

    fun requestHistoricalIssues(
        titleId: Int,
        durations: List<Duration>,
        limit: Int,
    ): Flow<DataResult<List<IssueInfo>>>

    fun requestLatestIssues(titleId: Int, limit: Int): Flow<DataResult<List<IssueInfo>>>
    fun requestIssues(titleId: Int, issueIds: List<String>): Flow<DataResult<List<IssueInfo>>>
    fun requestIssueMetadata(issueIdentifier: IssueIdentifier): Flow<DataResult<IssueMetaData>>
    /**
     * limit and offset page through the collection; null dates leave that side of the range open.
     */
    fun requestIssueCollection(
        titleIds: List<Int>,
        limit: Int,
        offset: Int,
        fromDate: LocalDate?,
        toDate: LocalDate?,
    ): Flow<DataResult<IssueCollectionResult>>

    /**
     * Suspending counterpart of blockingRequestUserInfo, for use from coroutines.
     */
    suspend fun requestUserInfo(): ApiEmptyResponse

    // Templates
    fun requestTemplateInfo(
        identifier: IssueIdentifier,
        templateNames: List<String>,
        backgroundCall: Boolean,
    ): Flow<DataResult<List<TemplateInfo>>>

    fun requestArticle(
        issueId: String,
        articleIds: Collection<Int>,
        backgroundCall: Boolean,
    ): DataResult<List<Article>>

    fun requestArticleWithDocument(
        issueId: String,
        articleIds: Collection<Int>,
        backgroundCall: Boolean,
    ): DataResult<List<Article>>

    fun requestSupportCode(deviceInfo: Map<String, Any>): DataResult<SupportCodeResponse>

    fun validatePurchase(purchase: PurchaseValidationParams): ApiEmptyResponse

    fun requestInterstitialAds(titleId: Int): Flow<DataResult<TitleInterstitialAd>>

    /**
     * Two overloads: one returns a Job the caller can cancel or join, the other takes an instance
     * id and returns the response directly.
     */
    fun sendReport(): Job

    fun sendReport(firebaseInstanceId: String): ApiEmptyResponse

    /**
     * Archive search is paged the same way as requestIssueCollection, with limit, offset and
     * optional date bounds.
     */
    fun searchArchiveItems(
        enabledTitles: List<Int>,
        queryText: String,
        limit: Int,
        offset: Int,
        fromDate: LocalDate?,
        toDate: LocalDate?,
    ): Flow<DataResult<ArchiveSearchResult>>

    fun logout(): Flow<DataResult<EmptyResponse>>
    fun shareSpread(spreadId: Int): DataResult<String>
    fun shareArticle(issueId: String, articleId: Int): DataResult<String>
    /**
     * postRequest queues a task; postImmediateRequest is the variant for work that should not wait
     * behind it.
     */
    fun postRequest(task: Runnable)
    fun postImmediateRequest(task: Runnable)
    fun getPodcasts(): Flow<DataResult<List<Podcast>>>
    fun getPodcast(podcastSlug: String): Flow<DataResult<Podcast>>
    /**
     * Episodes default to the first 20; raise offset by limit to fetch the next page.
     */
    fun getPodcastEpisodes(podcastSlug: String, limit: Int = 20, offset: Int = 0): Flow<DataResult<List<PodcastEpisode>>>
    fun getPodcastEpisode(podcastSlug: String, episodeSlug: String): Flow<DataResult<PodcastEpisode>>
    fun getPodcastEpisodeAudio(podcastSlug: String, episodeSlug: String): Flow<DataResult<PodcastEpisodeAudio>>
    fun getStartPageComponentArticles(componentId: Int): Flow<DataResult<ArticlesComponentData>>
    fun getStartPagePodcastEpisodes(componentId: Int): Flow<DataResult<List<PodcastStartPageEpisode>>>

    fun getArticleAudio(issueId: String, articleId: Int): Flow<DataResult<ArticleAudio>>
}
