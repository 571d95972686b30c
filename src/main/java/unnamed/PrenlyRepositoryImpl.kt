package unnamed

import java.io.FileNotFoundException
import java.util.concurrent.ThreadPoolExecutor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.LocalDate
import se.synenia.media.reader.database.RepositoryIssueCacheProvider
import se.synenia.media.reader.utils.ReaderAnalyticsProvider
import se.synenia.media.reader.utils.RepositoryCacheProvider
import se.synenia.media.reader.utils.RepositoryEventBusProvider
import se.synenia.media.reader.utils.RepositoryStorageUtilsProvider
import se.synenia.media.reader.utils.RepositoryTitleStorageUtilsProvider
import se.synenia.prenly.domain.model.AppConfig
import se.synenia.prenly.domain.model.Auth
import se.synenia.prenly.domain.model.Duration
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.PurchaseValidationParams
import se.synenia.prenly.domain.model.Repository
import se.synenia.prenly.domain.model.User
import se.synenia.prenly.domain.model.UserWithLoginStatus
import se.synenia.prenly.domain.model.net.ApiEmptyResponse
import se.synenia.prenly.domain.model.net.DataResult
import se.synenia.prenly.domain.model.net.jsonrpc.TitlesRequestParams
import se.synenia.prenlyapi.api.PrenlyApiConfiguration
import se.synenia.prenlyapi.api.PrenlyApiConfigurationProvider
import se.synenia.prenlyapi.api.PrenlyRestApiImpl
import se.synenia.prenlyapi.api.model.request.CommaSeparatedList
import se.synenia.storage.model.appconfig.AppConfigurationStorage

class PrenlyRepositoryImpl(
    private val issueCacheProvider: RepositoryIssueCacheProvider,
    private val storageUtilsProvider: RepositoryStorageUtilsProvider,
    private val analyticsProvider: ReaderAnalyticsProvider,
    private val eventBusProvider: RepositoryEventBusProvider,
    private val cacheProvider: RepositoryCacheProvider,
    private val apiFactory: PrenlyRepositoryFactory,
    private val sessionManager: WebSessionManager,
    private val titleStorageUtilsProvider: RepositoryTitleStorageUtilsProvider,
    private val eventListener: ReaderEventListener,
    private val notificationSettings: ReaderNotificationSettings,
    private val apiConfigurationProvider: PrenlyApiConfigurationProvider,
    scope: CoroutineScope
) : Repository {
    var restApi: PrenlyRestApiImpl
    val rpcClient: RpcClient
    private val userInfoSubject: f10<UserWithLoginStatus>

    init {
        // Keeps the REST client in step with configuration changes
        scope.launch {
            apiConfigurationProvider.apiConfiguration.collect { configuration: PrenlyApiConfiguration ->
                restApi = apiFactory.createApi(configuration)
            }
        }
        // The collector above runs asynchronously, so restApi is assigned here as well to hold a
        // client from the current configuration value before any request is made. Later emissions
        // replace restApi, so calls in flight may finish on the previous client.
        restApi = apiFactory.createApi(apiConfigurationProvider.apiConfiguration.value)
        rpcClient = RpcClient.getInstance(RpcClientConfig(apiFactory.clientSettings))
        userInfoSubject = f10.C()
    }

    /**
     * Runs the request synchronously on the calling thread. On error the steps run in order: local
     * logout for an invalid token, the no-internet event, analytics, then the failure result.
     */
    fun <T> executeRequest(request: DataRequest<T>): DataResult<T> {
        val result = request.call.invoke()
        val error = result.error
        val dataResult: DataResult<T>
        if (error == null) {
            dataResult = try {
                // A mapper that throws still yields a failure result instead of propagating, so
                // callers always receive a DataResult.
                DataResult.success(request.mapper.invoke(result))
            } catch (e: Exception) {
                hp6.f()
                DataResult.failure(e)
            }
        } else {
            if (error == InvalidTokenError) {
                // An invalid token ends the session locally before the error is mapped, so later
                // requests do not keep sending the rejected token.
                sessionManager.logoutLocally()
            }
            // Only a network error caused by FileNotFoundException posts the no-internet event;
            // other network errors are only counted and turned into a failure.
            if (error is NetworkError && error.cause is FileNotFoundException) {
                eventBusProvider.postNoInternetConnection()
            }
            handleError(error)
            dataResult = DataResult.failure(toRepositoryException(error))
        }
        return dataResult
    }

    /**
     * Like executeRequest, but the request's own onSuccess or onError hooks handle the result and
     * no data is returned. Pass retry as true to allow one repeat after an invalid token.
     */
    fun executeEmptyRequest(request: EmptyRequest, retry: Boolean): ApiEmptyResponse {
        val result = request.call.invoke()
        val error = result.error
        val response: ApiEmptyResponse
        if (error == null) {
            response = try {
                request.onSuccess.invoke(result)
                ApiEmptyResponse.success()
            } catch (e: Exception) {
                hp6.f()
                ApiEmptyResponse.failure(e)
            }
        } else {
            if (error == InvalidTokenError) {
                sessionManager.logoutLocally()
                // The token was rejected: after the local logout the request is tried once more
                if (retry) {
                    // Only one retry is made: the nested call passes false, so a second rejected
                    // token falls through to the normal error path and the request is never
                    // repeated a third time.
                    return executeEmptyRequest(request, false)
                }
            }
            if (error is NetworkError && error.cause is FileNotFoundException) {
                eventBusProvider.postNoInternetConnection()
            }
            handleError(error)
            // onError runs after logout, the no-internet event and analytics, and only when the
            // request supplies one.
            val onError = request.onError
            if (onError != null) {
                onError.invoke(error)
            }
            response = ApiEmptyResponse.failure(toRepositoryException(error))
        }
        return response
    }

    override fun addFavorites(issueId: Int) =
        restApi.addFavorites(issueId).r(FavoritesMappers.addFavorites)
            .B(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).y(uq5.b)

    override fun authenticate(username: String, password: String, renew: Boolean): ApiEmptyResponse {
        val request = restApi.authenticateUsername(username, password, renew)
            .m(AuthTokenConsumer(this, 0), et7.e, et7.d)
        return request.B(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 0)).e()
    }

    override fun blockingRequestUserInfo(): ApiEmptyResponse {
        return requestUserDetails().e()
    }

    fun requestUserDetails() =
        restApi.getUserDetails().r(CapturedMapper(this, 5))
            .B(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 0))

    override fun checkAccess(contentUrlSlug: String?) =
        restApi.checkAccess(contentUrlSlug).r(CheckAccessMapper)
            .B(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).y(uq5.b)

    override fun clearContextTokenData() {
        restApi.clearContextTokenInfo()
    }

    /**
     * Only invalid tokens and purchase validation failures are reported; every other error is
     * passed on without analytics.
     */
    fun handleError(error: ApiError) {
        if (error == InvalidTokenError) {
            analyticsProvider.apiTokenInvalid()
        } else if (error is PurchaseValidationError) {
            analyticsProvider.purchaseValidationFailed(error.reason)
        }
    }

    override fun getArticleAudio(issueId: String, articleId: Int) =
        restApi.getArticleAudio(issueId, articleId).r(AudioMappers.articleAudio)
            .B(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).y(uq5.b)

    override fun getAuthModule(): Auth? {
        // A stored config that fails to parse is deleted, so the next call finds no file and
        // returns null instead of failing again.
        val storedJson: String? = storageUtilsProvider.readStoredAppConfig()
        var cfg: AppConfig? = null
        if (storedJson != null) {
            try {
                val json = sy2.a(jx2.d)
                cfg = toAppConfig(json.b(AppConfigurationStorage.serializer(), storedJson))
            } catch (e: Exception) {
                "Couldn't parse stored appConfig, removing the file. Json content: $storedJson"
                hp6.f()
                storageUtilsProvider.clearStoredAppConfig()
                cfg = null
            }
        }
        // Returns null when nothing is stored, when parsing fails, or when the parsed config has
        // no auth.
        return if (cfg != null) cfg.auth else null
    }

    override fun getPodcast(podcastSlug: String) =
        restApi.requestPodcast(podcastSlug).r(PodcastMappers.podcast)
            .B(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).y(uq5.b)

    override fun getPodcastEpisode(podcastSlug: String, episodeSlug: String) =
        restApi.requestPodcastEpisode(podcastSlug, episodeSlug).r(PodcastEpisodeMapper)
            .B(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).y(uq5.b)

    override fun getPodcastEpisodeAudio(podcastSlug: String, episodeSlug: String) =
        restApi.requestPodcastEpisodeAudio(podcastSlug, episodeSlug).r(PodcastEpisodeAudioMapper)
            .B(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).y(uq5.b)

    override fun getPodcastEpisodes(podcastSlug: String, page: Int, pageSize: Int) =
        restApi.requestPodcastEpisodes(podcastSlug, page, pageSize).r(EpisodesMappers.episodes)
            .B(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).y(uq5.b)

    override fun getPodcasts() =
        restApi.requestPodcasts().r(PodcastsMappers.podcasts)
            .B(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).y(uq5.b)

    override fun getStartPageComponentArticles(componentItemId: Int) =
        restApi.getStartPageComponentArticles(componentItemId).r(StartPageArticlesMapper)
            .B(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).y(uq5.b)

    override fun getStartPagePodcastEpisodes(pageId: Int) =
        restApi.requestStartPagePodcastEpisode(pageId).r(StartPagePodcastEpisodesMapper)
            .B(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).y(uq5.b)

    override fun getTokenByAuthorizationCode(authorizationCode: String, redirectUri: String?): ApiEmptyResponse {
        val request = restApi.authenticateAuthorizationCode(authorizationCode, redirectUri)
            .m(AuthTokenConsumer(this, 1), et7.e, et7.d)
        return request.B(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 0)).e()
    }

    override fun getUserDataJwt() =
        restApi.getUserDataJwt()
            .B(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).y(uq5.b)

    override fun logout() =
        restApi.logout().r(LogoutMapper)
            .B(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).y(uq5.b)

    override fun notifyUserInfoChanged(
        user: User,
        firstTime: Boolean
    ) {
        userInfoSubject.onNext(
            UserWithLoginStatus(
                user,
                firstTime
            )
        )
    }

    override fun observeUserInfo(): qa4<UserWithLoginStatus> {
        return bc4(userInfoSubject)
    }

    /**
     * Requests go to the immediate executor, apart from the queue used by postRequest. The
     * executor must be a ThreadPoolExecutor, or the cast throws.
     */
    override fun postImmediateRequest(request: Runnable) {
        (RequestExecutors.getInstance().immediateExecutor as ThreadPoolExecutor).submit(request)
    }

    override fun postRequest(request: Runnable) {
        (RequestExecutors.getInstance().requestExecutor as ThreadPoolExecutor).submit(request)
    }

    override fun removeFavorites(issueId: Int) =
        restApi.removeFavorites(issueId).r(RemoveFavoritesMapper)
            .B(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).y(uq5.b)

    override fun requestArticle(
        issueId: String,
        articleIds: Collection<String?>,
        needsDearArrows: Boolean
    ) = executeRequest(DataRequest(ArticleCall(this, issueId, articleIds, needsDearArrows, 0), ResultMapper(14)))

    override fun requestArticleWithDocument(
        issueId: String,
        articleIds: Collection<String?>,
        needsDearArrows: Boolean
    ) = executeRequest(DataRequest(ArticleCall(this, issueId, articleIds, needsDearArrows, 1), ResultMapper(17)))

    override fun requestBundleToken(
        issueIdentifier: IssueIdentifier?,
        url: String?,
        needsDearArrows: Boolean
    ) = executeRequest(DataRequest(BundleTokenCall(2, this, issueIdentifier, url), ResultMapper(15)))

    override fun requestCarouselIssues(
        publicationIds: List<Int>?,
        page: Int,
        pageSize: Int,
        newIssue: Boolean
    ) = restApi.getCarouselIssues(
        CommaSeparatedList(publicationIds),
        page,
        pageSize,
        newIssue
    ).r(CarouselIssuesMapper)
        .B(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).y(uq5.b)

    /**
     * Cached custom strings are returned without a network call; the RPC runs only while the cache
     * holds null.
     */
    override fun requestCustomStrings(): DataResult<String> {
        val customStrings = cacheProvider.customStrings
        if (customStrings != null) {
            return DataResult.success(customStrings)
        }
        return executeRequest(DataRequest(RpcCall(this, 1), RpcResultMapper(this, 0)))
    }

    override fun requestHistoricalIssues(
        publicationId: Int,
        durations: List<Duration>,
        amount: Int
    ) = restApi.getHistoricalIssues(
        publicationId,
        durations.map { duration: Duration ->
            se.synenia.prenlyapi.api.model.request.Duration.offset(duration.offset)
        }
    ).r(HistoricalIssuesMapper)
        .B(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).y(uq5.b)

    override fun requestInterstitialAds(newIssue: Int) =
        restApi.getAllActiveAds(newIssue).r(InterstitialAdsMapper(newIssue))
            .B(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).y(uq5.b)

    override fun requestIssue(
        issueIdentifier: IssueIdentifier,
        needsContentUrls: Boolean
    ) = executeRequest(
        DataRequest(
            IssueCall(this, issueIdentifier, needsContentUrls),
            RepositoryResultMapper(16, this, issueIdentifier)
        )
    )

    /**
     * The API takes toDate before fromDate, so the two dates are passed in that order on purpose.
     */
    override fun requestIssueCollection(
        titleIds: List<Int>,
        page: Int,
        pageSize: Int,
        fromDate: LocalDate?,
        toDate: LocalDate?
    ) = restApi.requestIssueCollection(
        CommaSeparatedList(titleIds),
        page,
        pageSize,
        toDate,
        fromDate
    ).r(IssueCollectionMapper)
        .B(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).y(uq5.b)

    override fun requestIssueMetadata(issueIdentifier: IssueIdentifier) =
        restApi.requestIssueMetadata(issueIdentifier.issueId!!).r(IssueMetadataMapper)
            .B(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).y(uq5.b)

    override fun requestIssues(
        publicationId: Int,
        issueIds: List<String?>
    ) = restApi.requestIssues(publicationId, CommaSeparatedList(issueIds)).r(IssuesMapper)
        .B(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).y(uq5.b)

    override fun requestLatestIssues(
        publicationId: Int,
        pageSize: Int
    ) = restApi.requestLatestIssues(publicationId, pageSize).r(LatestIssuesMapper)
        .B(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).y(uq5.b)

    override fun requestSupportCode(deviceInfo: Map<String, String>) =
        executeRequest(DataRequest(RepositoryCall(8, this, deviceInfo), ResultMapper(18)))

    override fun requestTemplateInfo(
        identifier: IssueIdentifier,
        templateNames: List<String?>,
        needsDearArrows: Boolean
    ) = restApi.requestTemplateInfo(
        identifier.titleId,
        CommaSeparatedList(templateNames)
    ).r(CapturedMapper(identifier, 4))
        .B(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).y(uq5.b)

    override fun requestTitleGroups(duplicateTitlePatterns: List<String>?) =
        executeRequest(DataRequest(RpcCall(this, 0), RepositoryResultMapper(17, this, duplicateTitlePatterns)))

    override fun requestTitleTransferList() =
        restApi.requestTitleTransferList().r(TitleTransferListMapper)
            .B(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).y(uq5.b)

    override fun requestTitles(params: TitlesRequestParams) =
        restApi.requestTitles(params.preferredTitleId).r(TitlesMapper)
            .B(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).y(uq5.b)

    /**
     * The blocking user details call runs on the Default dispatcher, so callers may suspend from
     * the main thread.
     */
    override suspend fun requestUserInfo(): ApiEmptyResponse {
        return withContext(Dispatchers.Default) {
            requestUserDetails().e()
        }
    }

    override fun searchArchiveItems(
        enabledTitles: List<Int>,
        queryText: String,
        page: Int,
        pageSize: Int,
        newIssue: LocalDate?,
        oldestIssue: LocalDate?
    ) = restApi.searchArchiveItems(
        enabledTitles,
        queryText,
        page,
        pageSize,
        newIssue,
        oldestIssue
    ).r(ArchiveItemsMapper)
        .B(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).y(uq5.b)

    override fun sendReport(): en0 {
        return jn0(DeferredAction(this, 7), 4).i(uq5.b)
    }

    override fun shareArticle(issueId: String, articleId: Int) =
        executeRequest(DataRequest(ShareArticleCall(this, issueId, articleId), RpcResultMapper(this, 1)))

    override fun shareSpread(spreadId: Int) =
        executeRequest(DataRequest(ShareSpreadCall(this, spreadId), RpcResultMapper(this, 2)))

    override fun transferFavorites() =
        restApi.transferFavorites().r(TransferFavoritesMapper)
            .B(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).y(uq5.b)

    override fun userTokenValid(): ApiEmptyResponse {
        val request = restApi.authenticateToken()
        return request.B(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 0)).e()
    }

    override fun validatePurchase(purchase: PurchaseValidationParams): ApiEmptyResponse {
        // Purchase validation is never retried after an invalid token.
        return executeEmptyRequest(EmptyRequest(RepositoryCall(7, this, purchase), ResultMapper(16)), false)
    }

    override fun sendReport(firebaseInstanceId: String): ApiEmptyResponse {
        // Notification permission is reported as granted only when the user enabled notifications
        // and the system permission is held.
        val notificationPermission =
            storageUtilsProvider.notificationsActivatedByUser && notificationSettings.hasNotificationsPermission()
        // The offline titles are copied into a list before the request is built.
        val offlineTitles = storageUtilsProvider.downloadOfflineTitles.toList()
        // The report is retried once if the token is rejected.
        return executeEmptyRequest(
            EmptyRequest(
                ReportCall(this, firebaseInstanceId, notificationPermission, offlineTitles),
                ResultMapper(19)
            ),
            true
        )
    }

    companion object {
        /**
         * Must be assigned before first use; reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: PrenlyRepositoryImpl
    }
}
