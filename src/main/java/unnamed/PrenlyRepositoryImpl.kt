/*
 * Implements the domain repository over two transports: a REST client whose calls are returned as
 * Rx pipelines, and call objects run synchronously through executeRequest or executeEmptyRequest.
 * The REST pipelines map the raw response with a mapper, hand it to ApiErrorTransformer, and are
 * subscribed on the io scheduler, or are lifted and blocked on for the authentication calls. The
 * synchronous path runs the call on the caller's thread and turns any error into a failure. On
 * that path it also logs out locally on an invalid token, posts a no-connection event and records
 * analytics. The restApi field is shared mutable state, replaced whenever the API configuration
 * changes, while rpcClient is built once. User info changes are fanned out to observers through a
 * publish subject.
 */
package unnamed

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.io.FileNotFoundException
import java.util.concurrent.ThreadPoolExecutor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import org.joda.time.LocalDate
import se.synenia.media.reader.database.RepositoryIssueCacheProvider
import se.synenia.media.reader.utils.ReaderAnalyticsProvider
import se.synenia.media.reader.utils.RepositoryCacheProvider
import se.synenia.media.reader.utils.RepositoryEventBusProvider
import se.synenia.media.reader.utils.RepositoryStorageUtilsProvider
import se.synenia.media.reader.utils.RepositoryTitleStorageUtilsProvider
import se.synenia.media.reader.utils.serialization.storageJson
import se.synenia.prenly.domain.model.AppConfig
import se.synenia.prenly.domain.model.Article
import se.synenia.prenly.domain.model.Auth
import se.synenia.prenly.domain.model.BundleResponse
import se.synenia.prenly.domain.model.Duration
import se.synenia.prenly.domain.model.Issue
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.PurchaseValidationParams
import se.synenia.prenly.domain.model.Repository
import se.synenia.prenly.domain.model.SupportCodeResponse
import se.synenia.prenly.domain.model.TemplateInfo
import se.synenia.prenly.domain.model.Title
import se.synenia.prenly.domain.model.TitleGroup
import se.synenia.prenly.domain.model.User
import se.synenia.prenly.domain.model.UserWithLoginStatus
import se.synenia.prenly.domain.model.net.ApiEmptyResponse
import se.synenia.prenly.domain.model.net.DataResult
import se.synenia.prenly.domain.model.net.jsonrpc.TitlesRequestParams
import se.synenia.prenlyapi.api.PrenlyApiConfiguration
import se.synenia.prenlyapi.api.PrenlyApiConfigurationProvider
import se.synenia.prenlyapi.api.PrenlyRestApiImpl
import se.synenia.prenlyapi.api.model.TemplateResponseTO
import se.synenia.prenlyapi.api.model.request.CommaSeparatedList
import se.synenia.storage.model.appconfig.AppConfigurationStorage

/**
 * Repository implementation wired with storage, cache, event bus, analytics and session
 * collaborators. Several collaborators are exposed as JVM fields so other code can reach them
 * directly.
 */
class PrenlyRepositoryImpl(
    val issueCacheProvider: RepositoryIssueCacheProvider,
    @JvmField val storageUtilsProvider: RepositoryStorageUtilsProvider,
    private val analyticsProvider: ReaderAnalyticsProvider,
    @JvmField val eventBusProvider: RepositoryEventBusProvider,
    private val cacheProvider: RepositoryCacheProvider,
    private val apiFactory: PrenlyRepositoryFactory,
    private val sessionManager: WebSessionManager,
    @JvmField val titleStorageUtilsProvider: RepositoryTitleStorageUtilsProvider,
    private val eventListener: ReaderEventListener,
    private val notificationSettings: ReaderNotificationSettings,
    private val apiConfigurationProvider: PrenlyApiConfigurationProvider,
    scope: CoroutineScope
) : Repository {
    /**
     * Read at the moment each request method is called, so a request built before a configuration
     * change keeps using the client that was current when it was built.
     */
    var restApi: PrenlyRestApiImpl
    /**
     * Built once in init from the factory's client settings; unlike restApi it is not rebuilt when
     * the configuration changes.
     */
    val rpcClient: RpcClient
    /**
     * Has no replay, so subscribers only see user changes pushed after they subscribe.
     */
    private val userInfoSubject: PublishSubject<UserWithLoginStatus>

    init {
        // Keeps the REST client in step with configuration changes
        scope.launch {
            // Each emitted configuration builds a fresh REST client and overwrites restApi; the
            // collector lives as long as the injected scope.
            apiConfigurationProvider.apiConfiguration.collect { configuration: PrenlyApiConfiguration ->
                restApi = apiFactory.createApi(configuration)
            }
        }
        // Sets a client synchronously so restApi is usable as soon as the constructor returns,
        // without waiting for the coroutine above to be scheduled.
        restApi = apiFactory.createApi(apiConfigurationProvider.apiConfiguration.value)
        rpcClient = RpcClient.getInstance(RpcClientConfig(apiFactory.clientSettings))
        userInfoSubject = PublishSubject.create()
    }

    /**
     * Runs the request's call synchronously and converts the outcome into a DataResult. A result
     * without error is passed to the mapper. A result with error goes through session,
     * connectivity and analytics handling and becomes a failure carrying
     * toRepositoryException(error). No retry is attempted here.
     */
    fun <T> executeRequest(request: DataRequest<T>): DataResult<T> {
        val result = request.call.invoke()
        val error = result.error
        val dataResult: DataResult<T>
        if (error == null) {
            dataResult = try {
                // An exception thrown by the mapper is logged and returned as a failure instead of
                // escaping, so callers only ever see a DataResult.
                DataResult.success(request.mapper.invoke(result))
            } catch (e: Exception) {
                ErrorLogger.logError(e)
                DataResult.failure(e)
            }
        } else {
            // Compared by equality, so the token error is matched as a single shared value, not by
            // type.
            if (error == InvalidTokenError) {
                sessionManager.logoutLocally()
            }
            // Only a network error whose cause is a FileNotFoundException triggers the
            // no-connection event. Other network errors just fall through to handleError and the
            // failure result.
            if (error is NetworkError && error.cause is FileNotFoundException) {
                eventBusProvider.postNoInternetConnection()
            }
            handleError(error)
            dataResult = DataResult.failure(toRepositoryException(error))
        }
        return dataResult
    }

    /**
     * Like executeRequest but for calls with no payload. On success it runs the request's
     * onSuccess hook; on failure it runs the optional onError hook after analytics. With retry
     * set, an invalid-token failure causes one local logout and a second attempt with retry
     * cleared, so the call runs at most twice. For example, sendReport passes true and
     * validatePurchase passes false.
     */
    fun executeEmptyRequest(request: EmptyRequest, retry: Boolean): ApiEmptyResponse {
        val result = request.call.invoke()
        val error = result.error
        val response: ApiEmptyResponse
        if (error == null) {
            response = try {
                // If onSuccess throws, the exception is logged and returned as a failure; onError
                // is not invoked in that case.
                request.onSuccess.invoke(result)
                ApiEmptyResponse.success()
            } catch (e: Exception) {
                ErrorLogger.logError(e)
                ApiEmptyResponse.failure(e)
            }
        } else {
            if (error == InvalidTokenError) {
                sessionManager.logoutLocally()
                // The token was rejected: after the local logout the request is tried once more
                if (retry) {
                    // Returns the second attempt's response directly, so the first failure skips
                    // the connectivity event, handleError and onError. If the second attempt also
                    // gets an invalid token, the session is logged out again and that failure is
                    // reported normally.
                    return executeEmptyRequest(request, false)
                }
            }
            if (error is NetworkError && error.cause is FileNotFoundException) {
                eventBusProvider.postNoInternetConnection()
            }
            handleError(error)
            val onError = request.onError
            if (onError != null) {
                onError.invoke(error)
            }
            response = ApiEmptyResponse.failure(toRepositoryException(error))
        }
        return response
    }

    /**
     * Reactive pattern shared by most endpoints: map the REST response to the domain type, convert
     * through ApiErrorTransformer, then subscribe on the io scheduler so the network call never
     * runs on the subscriber's thread.
     */
    override fun addFavorites(issueId: Int) =
        restApi.addFavorites(issueId).map(FavoritesMappers.addFavorites)
            .to(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).subscribeOn(Schedulers.io())

    /**
     * Blocks the calling thread until authentication completes.
     */
    override fun authenticate(username: String, password: String, renew: Boolean): ApiEmptyResponse {
        val request = restApi.authenticateUsername(username, password, renew)
            .doOnSuccess(AuthTokenConsumer(this, 0))
        // The token consumer runs in doOnSuccess, so the token is handled before the transformer
        // converts the result into an ApiEmptyResponse.
        return request.lift(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 0)).blockingGet()
    }

    /**
     * Blocks the calling thread; requestUserInfo offers the same call from a coroutine.
     */
    override fun blockingRequestUserInfo(): ApiEmptyResponse {
        return requestUserDetails().blockingGet()
    }

    /**
     * No subscribeOn here, so the thread that blocks on or subscribes to this Single performs the
     * network call.
     */
    fun requestUserDetails() =
        restApi.getUserDetails().map(DispatchingAdapter(this, 5))
            .lift(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 0))

    override fun checkAccess(contentUrlSlug: String?) =
        restApi.checkAccess(contentUrlSlug).map(CheckAccessMapper)
            .to(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).subscribeOn(Schedulers.io())

    override fun clearContextTokenData() {
        restApi.clearContextTokenInfo()
    }

    /**
     * Only an invalid token and a purchase validation error are reported to analytics; all other
     * API errors are ignored here.
     */
    fun handleError(error: ApiError) {
        if (error == InvalidTokenError) {
            analyticsProvider.apiTokenInvalid()
        } else if (error is PurchaseValidationError) {
            analyticsProvider.purchaseValidationFailed(error.reason)
        }
    }

    override fun getArticleAudio(issueId: String, articleId: Int) =
        restApi.getArticleAudio(issueId, articleId).map(AudioMappers.articleAudio)
            .to(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).subscribeOn(Schedulers.io())

    /**
     * Reads the stored app configuration, decodes it with the storage JSON settings and returns
     * its auth part. It returns null when nothing is stored or the stored JSON cannot be decoded
     * or mapped.
     */
    override fun getAuthModule(): Auth? {
        val storedJson: String? = storageUtilsProvider.readStoredAppConfig()
        var cfg: AppConfig? = null
        if (storedJson != null) {
            try {
                val json = Json.storageJson
                cfg = AppConfigMapper.toAppConfig(json.decodeFromString(AppConfigurationStorage.serializer(), storedJson))
            } catch (e: Exception) {
                "Couldn't parse stored appConfig, removing the file. Json content: $storedJson"
                ErrorLogger.logError(e)
                // Removing the unreadable file means later calls find nothing stored and return
                // null without retrying the failing parse.
                storageUtilsProvider.clearStoredAppConfig()
                cfg = null
            }
        }
        return if (cfg != null) cfg.auth else null
    }

    override fun getPodcast(podcastSlug: String) =
        restApi.requestPodcast(podcastSlug).map(PodcastMappers.podcast)
            .to(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).subscribeOn(Schedulers.io())

    override fun getPodcastEpisode(podcastSlug: String, episodeSlug: String) =
        restApi.requestPodcastEpisode(podcastSlug, episodeSlug).map(PodcastEpisodeMapper)
            .to(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).subscribeOn(Schedulers.io())

    override fun getPodcastEpisodeAudio(podcastSlug: String, episodeSlug: String) =
        restApi.requestPodcastEpisodeAudio(podcastSlug, episodeSlug).map(PodcastEpisodeAudioMapper)
            .to(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).subscribeOn(Schedulers.io())

    override fun getPodcastEpisodes(podcastSlug: String, page: Int, pageSize: Int) =
        restApi.requestPodcastEpisodes(podcastSlug, page, pageSize).map(EpisodesMappers.episodes)
            .to(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).subscribeOn(Schedulers.io())

    override fun getPodcasts() =
        restApi.requestPodcasts().map(PodcastsMappers.podcasts)
            .to(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).subscribeOn(Schedulers.io())

    override fun getStartPageComponentArticles(componentItemId: Int) =
        restApi.getStartPageComponentArticles(componentItemId).map(StartPageArticlesMapper)
            .to(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).subscribeOn(Schedulers.io())

    override fun getStartPagePodcastEpisodes(pageId: Int) =
        restApi.requestStartPagePodcastEpisode(pageId).map(StartPagePodcastEpisodesMapper)
            .to(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).subscribeOn(Schedulers.io())

    /**
     * Same flow as authenticate, but the token comes from an authorization code; the consumer is
     * created with a different mode argument.
     */
    override fun getTokenByAuthorizationCode(authorizationCode: String, redirectUri: String?): ApiEmptyResponse {
        val request = restApi.authenticateAuthorizationCode(authorizationCode, redirectUri)
            .doOnSuccess(AuthTokenConsumer(this, 1))
        return request.lift(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 0)).blockingGet()
    }

    /**
     * The only reactive endpoint here with no mapper, so the REST response type goes straight into
     * the transformer.
     */
    override fun getUserDataJwt() =
        restApi.getUserDataJwt()
            .to(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).subscribeOn(Schedulers.io())

    override fun logout() =
        restApi.logout().map(LogoutMapper)
            .to(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).subscribeOn(Schedulers.io())

    override fun notifyUserInfoChanged(
        user: User,
        isLoggedIn: Boolean
    ) {
        // Emits synchronously on the caller's thread to every current observer.
        userInfoSubject.onNext(
            UserWithLoginStatus(
                user,
                isLoggedIn
            )
        )
    }

    override fun observeUserInfo(): Observable<UserWithLoginStatus> {
        // Hiding the subject stops observers from casting it back and emitting into it.
        return userInfoSubject.hide()
    }

    /**
     * The Future returned by submit is discarded, so an exception thrown by the runnable is
     * captured in that Future and is not reported anywhere.
     */
    override fun postImmediateRequest(request: Runnable) {
        (RequestExecutors.getInstance().immediateExecutor as ThreadPoolExecutor).submit(request)
    }

    /**
     * Uses the general request executor, kept separate from the immediate executor above.
     */
    override fun postRequest(request: Runnable) {
        (RequestExecutors.getInstance().requestExecutor as ThreadPoolExecutor).submit(request)
    }

    override fun removeFavorites(issueId: Int) =
        restApi.removeFavorites(issueId).map(RemoveFavoritesMapper)
            .to(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).subscribeOn(Schedulers.io())

    /**
     * Synchronous: the article call and its mapper are paired in a DataRequest and run through
     * executeRequest on the calling thread.
     */
    override fun requestArticle(
        issueId: String,
        articleIds: Collection<Int>,
        needsDearArrows: Boolean
    ) = executeRequest(DataRequest(ArticleCall(this, issueId, articleIds, needsDearArrows, 0), DispatchingFunction(14) as (SuccessResponse) -> List<Article>))

    /**
     * Differs from requestArticle only in the mode argument given to ArticleCall and in the mapper
     * used.
     */
    override fun requestArticleWithDocument(
        issueId: String,
        articleIds: Collection<Int>,
        needsDearArrows: Boolean
    ) = executeRequest(DataRequest(ArticleCall(this, issueId, articleIds, needsDearArrows, 1), DispatchingFunction(17) as (SuccessResponse) -> List<Article>))

    override fun requestBundleToken(
        issueIdentifier: IssueIdentifier?,
        url: String?,
        needsDearArrows: Boolean
    ) = executeRequest(DataRequest(BundleTokenCall(2, this, issueIdentifier, url), DispatchingFunction(15) as (SuccessResponse) -> BundleResponse))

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
    ).map(CarouselIssuesMapper)
        .to(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).subscribeOn(Schedulers.io())

    /**
     * Returns cached strings without a network call when the cache has them; otherwise it fetches
     * them synchronously.
     */
    override fun requestCustomStrings(): DataResult<String> {
        val customStrings = cacheProvider.customStrings
        if (customStrings != null) {
            return DataResult.success(customStrings)
        }
        return executeRequest(DataRequest(RpcCall(this, 1), RpcResultMapper(this, 0)))
    }

    /**
     * Only each duration's offset is carried into the API request type; any other fields of the
     * domain Duration are dropped.
     */
    override fun requestHistoricalIssues(
        publicationId: Int,
        durations: List<Duration>,
        amount: Int
    ) = restApi.getHistoricalIssues(
        publicationId,
        durations.map { duration: Duration ->
            se.synenia.prenlyapi.api.model.request.Duration.offset(duration.offset)
        }
    ).map(HistoricalIssuesMapper)
        .to(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).subscribeOn(Schedulers.io())

    /**
     * The same newIssue value is sent to the API and given to the mapper.
     */
    override fun requestInterstitialAds(newIssue: Int) =
        restApi.getAllActiveAds(newIssue).map(InterstitialAdsMapper(newIssue))
            .to(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).subscribeOn(Schedulers.io())

    /**
     * The mapper also receives the issue identifier, so the mapped Issue can be tied back to the
     * identifier that was requested.
     */
    override fun requestIssue(
        issueIdentifier: IssueIdentifier,
        needsContentUrls: Boolean
    ) = executeRequest(
        DataRequest(
            IssueCall(this, issueIdentifier, needsContentUrls),
            DispatchingLambda(16, this, issueIdentifier) as (SuccessResponse) -> Issue
        )
    )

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
    ).map(IssueCollectionMapper)
        .to(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).subscribeOn(Schedulers.io())

    /**
     * The issueId is force-unwrapped, so a null issueId throws a NullPointerException at call
     * time, before any Single is returned.
     */
    override fun requestIssueMetadata(issueIdentifier: IssueIdentifier) =
        restApi.requestIssueMetadata(issueIdentifier.issueId!!).map(IssueMetadataMapper)
            .to(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).subscribeOn(Schedulers.io())

    override fun requestIssues(
        publicationId: Int,
        issueIds: List<String>
    ) = restApi.requestIssues(publicationId, CommaSeparatedList(issueIds)).map(IssuesMapper)
        .to(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).subscribeOn(Schedulers.io())

    override fun requestLatestIssues(
        publicationId: Int,
        pageSize: Int
    ) = restApi.requestLatestIssues(publicationId, pageSize).map(LatestIssuesMapper)
        .to(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).subscribeOn(Schedulers.io())

    /**
     * Sends the device info map synchronously and maps the reply to a support code response.
     */
    override fun requestSupportCode(deviceInfo: Map<String, String>) =
        executeRequest(DataRequest(RepositoryCall(8, this, deviceInfo), DispatchingFunction(18) as (SuccessResponse) -> SupportCodeResponse))

    /**
     * The mapper is built from the identifier, so the template info is mapped against the
     * requested issue's identity; only titleId and the template names reach the API.
     */
    override fun requestTemplateInfo(
        identifier: IssueIdentifier,
        templateNames: List<String>,
        needsDearArrows: Boolean
    ) = restApi.requestTemplateInfo(
        identifier.titleId,
        CommaSeparatedList(templateNames)
    ).map(DispatchingAdapter(identifier, 4) as Function<TemplateResponseTO, List<TemplateInfo>>)
        .to(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).subscribeOn(Schedulers.io())

    /**
     * The duplicate title patterns are passed only to the mapper, not to the RPC call, so they
     * shape the result locally.
     */
    override fun requestTitleGroups(duplicateTitlePatterns: List<Title>?) =
        executeRequest(DataRequest(RpcCall(this, 0), DispatchingLambda(17, this, duplicateTitlePatterns) as (SuccessResponse) -> List<TitleGroup>))

    override fun requestTitleTransferList() =
        restApi.requestTitleTransferList().map(TitleTransferListMapper)
            .to(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).subscribeOn(Schedulers.io())

    override fun requestTitles(params: TitlesRequestParams) =
        restApi.requestTitles(params.preferredTitleId).map(TitlesMapper)
            .to(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).subscribeOn(Schedulers.io())

    /**
     * Moves the blocking call onto the Default dispatcher so a suspending caller is not blocked,
     * though one Default thread is held until the response arrives.
     */
    override suspend fun requestUserInfo(): ApiEmptyResponse {
        return withContext(Dispatchers.Default) {
            requestUserDetails().blockingGet()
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
    ).map(ArchiveItemsMapper)
        .to(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).subscribeOn(Schedulers.io())

    /**
     * The report action is deferred until subscription and then runs on the io scheduler.
     */
    override fun sendReport(): Completable {
        return Completable.fromAction(DeferredAction(this, 7)).subscribeOn(Schedulers.io())
    }

    /**
     * Synchronous RPC share; shareSpread below follows the same shape with a different mapper
     * mode.
     */
    override fun shareArticle(issueId: String, articleId: Int) =
        executeRequest(DataRequest(ShareArticleCall(this, issueId, articleId), RpcResultMapper(this, 1)))

    override fun shareSpread(spreadId: Int) =
        executeRequest(DataRequest(ShareSpreadCall(this, spreadId), RpcResultMapper(this, 2)))

    override fun transferFavorites() =
        restApi.transferFavorites().map(TransferFavoritesMapper)
            .to(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 1)).subscribeOn(Schedulers.io())

    /**
     * Blocks the calling thread while the current token is checked against the server.
     */
    override fun userTokenValid(): ApiEmptyResponse {
        val request = restApi.authenticateToken()
        return request.lift(ApiErrorTransformer(eventBusProvider, sessionManager, analyticsProvider, 0)).blockingGet()
    }

    /**
     * Runs with retry disabled, so an invalid token logs the session out and the failure is
     * returned without a second attempt.
     */
    override fun validatePurchase(purchase: PurchaseValidationParams): ApiEmptyResponse {
        return executeEmptyRequest(EmptyRequest(RepositoryCall(7, this, purchase), DispatchingFunction(16)), false)
    }

    /**
     * Sends a report synchronously, with one retry after an invalid-token logout.
     */
    override fun sendReport(firebaseInstanceId: String): ApiEmptyResponse {
        // True only when the user turned notifications on in storage and the system permission is
        // also granted.
        val notificationPermission =
            storageUtilsProvider.notificationsActivatedByUser && notificationSettings.hasNotificationsPermission()
        // Copies the offline titles into a new list so the report is built from a snapshot.
        val offlineTitles = storageUtilsProvider.downloadOfflineTitles.toList()
        return executeEmptyRequest(
            EmptyRequest(
                ReportCall(this, firebaseInstanceId, notificationPermission, offlineTitles),
                DispatchingFunction(19)
            ),
            true
        )
    }

    companion object {
        /**
         * Process-wide handle to the repository; reading it before it has been assigned throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: PrenlyRepositoryImpl
    }
}
