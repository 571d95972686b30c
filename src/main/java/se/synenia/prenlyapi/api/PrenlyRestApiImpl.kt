/*
 * Gives the app one entry point to the REST endpoints and sends each call to one of two clients: a
 * plain client, or a context-token-aware cached client. The inner executor does this routing. When
 * a token manager is present, cached calls wait on its stream before they are built; without a
 * manager they are built at once. Calls that finish without a value are chained with andThen into
 * Single<Unit>, so every public method returns a Single. Optional dates are formatted with one
 * shared pattern, and the companion builds instances after resolving SSL configuration from Koin.
 */
package se.synenia.prenlyapi.api

import android.os.Build
import io.reactivex.Single
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import se.synenia.media.reader.base.ssl.PrenlySSLConfigurationProvider
import se.synenia.prenlyapi.api.model.ArchiveSearchResultTO
import se.synenia.prenlyapi.api.model.AvailableTitlesListResponseTO
import se.synenia.prenlyapi.api.model.ContextTokenStorageProvider
import se.synenia.prenlyapi.api.model.InterstitialAdsResponseTO
import se.synenia.prenlyapi.api.model.IssueListTO
import se.synenia.prenlyapi.api.model.IssueMetaDataResponseTO
import se.synenia.prenlyapi.api.model.MeTO
import se.synenia.prenlyapi.api.model.PodcastEpisodeAudioTO
import se.synenia.prenlyapi.api.model.PodcastEpisodeTO
import se.synenia.prenlyapi.api.model.PodcastStartPageEpisodeResultTO
import se.synenia.prenlyapi.api.model.PodcastTO
import se.synenia.prenlyapi.api.model.TemplateResponseTO
import se.synenia.prenlyapi.api.model.TitleTransferListTO
import se.synenia.prenlyapi.api.model.TransferredFavoritesTO
import se.synenia.prenlyapi.api.model.appconfig.AppConfigurationTO
import se.synenia.prenlyapi.api.model.audio.ArticleAudioTO
import se.synenia.prenlyapi.api.model.authentication.AuthenticateAccessTokenResponseTO
import se.synenia.prenlyapi.api.model.request.CommaSeparatedList
import se.synenia.prenlyapi.api.model.request.Duration
import se.synenia.prenlyapi.api.model.startpage.StartPageArticleDataTO
import unnamed.CacheTokenManager

class PrenlyRestApiImpl(
    nonCachedPrenlyApi: PrenlyRestApi,
    cachedPrenlyApi: ContextTokenAwarePrenlyRestApi,
    private val cacheTokenManager: CacheTokenManager? = null,
) {

    /**
     * The executor is an inner class, so it reads this instance's cacheTokenManager on each cached
     * call rather than taking a copy at construction.
     */
    private val restApiRequestExecutor = RestApiRequestExecutor(nonCachedPrenlyApi, cachedPrenlyApi)
    /**
     * The pattern gives a four-digit year and a month and day padded to two digits. Joda
     * formatters are immutable, so this one instance can serve concurrent calls.
     */
    private val formatter: DateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd")

    /**
     * andThen emits Unit only after addFavorite completes. If that call errors, the Unit is never
     * emitted and the returned Single fails with the same error.
     */
    fun addFavorites(titleId: Int): Single<Unit> = restApiRequestExecutor.nonCachedApiRequest {
        it.addFavorite(titleId).andThen(Single.just(Unit))
    }

    fun appConfiguration(): Single<AppConfigurationTO> {
        // These headers tell the configuration endpoint the device OS and the Android release
        // string read from Build.VERSION.RELEASE at call time.
        val headers = mapOf(
            "X-Prenly-Device-OS" to "android",
            "X-Prenly-System-Version" to Build.VERSION.RELEASE,
        )
        return restApiRequestExecutor.nonCachedApiRequest {
            it.getAppConfiguration(headers)
        }
    }

    /**
     * The code exchange always goes through the plain client. A null redirectUri is passed through
     * unchanged.
     */
    fun authenticateAuthorizationCode(
        authorizationCode: String,
        redirectUri: String?
    ): Single<AuthenticateAccessTokenResponseTO> = restApiRequestExecutor.nonCachedApiRequest {
        it.authenticateAuthorizationCode(authorizationCode, redirectUri)
    }


    fun authenticateToken(): Single<Unit> = restApiRequestExecutor.nonCachedApiRequest {
        it.authenticateToken().andThen(Single.just(Unit))
    }


    fun authenticateUsername(
        username: String,
        password: String,
        askPolite: Boolean?
    ): Single<AuthenticateAccessTokenResponseTO> = restApiRequestExecutor.nonCachedApiRequest {
        it.authenticateUsername(username, password, askPolite)
    }


    /**
     * A null issueId is forwarded as is. The result is Unit once the check completes, and any
     * error from the check reaches the subscriber.
     */
    fun checkAccess(issueId: String?): Single<Unit> = restApiRequestExecutor.nonCachedApiRequest {
        it.checkAccess(issueId).andThen(Single.just(Unit))
    }

    /**
     * This is a cached call, so with a token manager nothing is sent until the cache token stream
     * emits.
     */
    fun getAllActiveAds(titleId: Int): Single<InterstitialAdsResponseTO> =
        restApiRequestExecutor.cachedApiRequest {
            it.getAllActiveAds(titleId)
        }

    /**
     * Article audio uses the plain client, whereas issue and podcast listings in this class use
     * the cached one.
     */
    fun getArticleAudio(issueId: String, articleId: Int): Single<ArticleAudioTO> =
        restApiRequestExecutor.nonCachedApiRequest {
            it.getArticleAudio(issueId, articleId)
        }

    fun getCarouselIssues(
        titleIds: CommaSeparatedList<Int>,
        numberOfDays: Int,
        startDay: Int,
        countIssuesPerTitle: Boolean
    ): Single<IssueListTO> =
        restApiRequestExecutor.cachedApiRequest {
            it.getCarouselIssues(
                titleIds,
                numberOfDays,
                startDay,
                countIssuesPerTitle,
            )
        }


    /**
     * Unlike most list parameters here, durations arrives as a plain List and is wrapped into
     * CommaSeparatedList here.
     */
    fun getHistoricalIssues(titleId: Int, durations: List<Duration>): Single<IssueListTO> =
        restApiRequestExecutor.cachedApiRequest {
            it.getHistoricalIssues(titleId, CommaSeparatedList(durations))
        }

    fun getStartPageComponentArticles(componentId: Int): Single<StartPageArticleDataTO> =
        restApiRequestExecutor.cachedApiRequest {
            it.getStartPageComponentArticles(componentId)
        }


    fun getUserDataJwt(): Single<String> = restApiRequestExecutor.nonCachedApiRequest {
        it.userDataJwt()
    }

    fun getUserDetails(): Single<MeTO> = restApiRequestExecutor.nonCachedApiRequest {
        it.me()
    }


    fun logout(): Single<Unit> = restApiRequestExecutor.nonCachedApiRequest {
        it.logout().andThen(Single.just(Unit))
    }

    fun removeFavorites(titleId: Int): Single<Unit> = restApiRequestExecutor.nonCachedApiRequest {
        it.removeFavorite(titleId).andThen(Single.just(Unit))
    }

    /**
     * The parameters list toDate before fromDate, but getIssueCollection receives fromDate first.
     * A null date becomes a null string through formatApiDate.
     */
    fun requestIssueCollection(
        titleIds: CommaSeparatedList<Int>,
        limit: Int,
        offset: Int,
        toDate: LocalDate?,
        fromDate: LocalDate?
    ): Single<IssueListTO> {
        return restApiRequestExecutor.cachedApiRequest {
            it.getIssueCollection(
                titleIds,
                limit,
                offset,
                formatApiDate(fromDate),
                formatApiDate(toDate)
            )
        }
    }

    fun requestIssueMetadata(issueId: String): Single<IssueMetaDataResponseTO> =
        restApiRequestExecutor.cachedApiRequest {
            it.getIssueMeta(issueId)
        }

    fun requestIssues(
        titleId: Int,
        issueIds: CommaSeparatedList<String>
    ): Single<IssueListTO> =
        restApiRequestExecutor.cachedApiRequest {
            it.getIssuesLatest(titleId, issueIds)
        }

    fun requestLatestIssues(titleId: Int, limit: Int): Single<IssueListTO> {
        return restApiRequestExecutor.cachedApiRequest {
            it.getLatestIssues(titleId, limit)
        }
    }

    fun requestPodcast(podcastSlug: String): Single<PodcastTO> =
        restApiRequestExecutor.cachedApiRequest {
            it.getPodcast(podcastSlug)
        }

    fun requestPodcastEpisode(
        podcastSlug: String,
        episodeSlug: String
    ): Single<PodcastEpisodeTO> =
        restApiRequestExecutor.cachedApiRequest {
            it.getPodcastEpisode(podcastSlug, episodeSlug)
        }

    fun requestPodcastEpisodeAudio(
        podcastSlug: String,
        episodeSlug: String
    ): Single<PodcastEpisodeAudioTO> =
        restApiRequestExecutor.nonCachedApiRequest {
            it.getPodcastEpisodeAudio(podcastSlug, episodeSlug)
        }

    /**
     * getPodcastEpisodes takes offset before limit, so the named order here is swapped at the
     * call. With the defaults the first 20 episodes are requested; passing offset 20 asks for the
     * next 20.
     */
    fun requestPodcastEpisodes(
        podcastSlug: String,
        limit: Int = 20,
        offset: Int = 0
    ): Single<List<PodcastEpisodeTO>> =
        restApiRequestExecutor.cachedApiRequest {
            it.getPodcastEpisodes(podcastSlug, offset, limit)
        }

    fun requestPodcasts(): Single<List<PodcastTO>> =
        restApiRequestExecutor.cachedApiRequest {
            it.getPodcasts()
        }

    fun requestStartPagePodcastEpisode(componentId: Int): Single<PodcastStartPageEpisodeResultTO> =
        restApiRequestExecutor.cachedApiRequest {
            it.getStartPagePodcastEpisode(componentId)
        }

    fun requestTemplateInfo(
        titleId: Int,
        templateNames: CommaSeparatedList<String>
    ): Single<TemplateResponseTO> =
        restApiRequestExecutor.cachedApiRequest {
            it.getTemplate(titleId, templateNames)
        }

    fun requestTitleTransferList(): Single<TitleTransferListTO> =
        restApiRequestExecutor.nonCachedApiRequest {
            it.getTitleTransferList()
        }

    fun requestTitles(userPreferredTitleId: Int): Single<AvailableTitlesListResponseTO> =
        restApiRequestExecutor.cachedApiRequest {
            it.getTitles(userPreferredTitleId)
        }

    /**
     * Archive search always uses the plain client, so it never waits for the cache token stream.
     * enabledTitles is wrapped the same way as durations above.
     */
    fun searchArchiveItems(
        enabledTitles: List<Int>,
        queryText: String,
        limit: Int,
        offset: Int,
        fromDate: LocalDate?,
        toDate: LocalDate?
    ): Single<ArchiveSearchResultTO> =
        restApiRequestExecutor.nonCachedApiRequest {
            it.getSearchIssues(
                CommaSeparatedList(enabledTitles),
                queryText,
                formatApiDate(fromDate),
                formatApiDate(toDate),
                limit,
                offset
            )
        }

    fun transferFavorites(): Single<TransferredFavoritesTO> =
        restApiRequestExecutor.nonCachedApiRequest {
            it.transferFavorites()
        }

    /**
     * Returns null for a null date; otherwise it formats with the shared yyyy-MM-dd formatter.
     */
    private fun formatApiDate(localDate: LocalDate?): String? =
        localDate?.toString(formatter)

    /**
     * This does nothing when the instance was built without a token manager.
     */
    fun clearContextTokenInfo() {
        cacheTokenManager?.clearCacheTokenInfo()
    }

    companion object : KoinComponent {

        /**
         * Construction is handed to RestApiFactory; only the SSL provider is looked up here.
         */
        fun getInstance(
            prenlyApiConfiguration: PrenlyApiConfiguration,
            contextTokenStorage: ContextTokenStorageProvider,
            appVersion: String
        ): PrenlyRestApiImpl {
            // This first tries a Koin scope on the companion; if none is available, the provider
            // comes from the global Koin container through getKoin().
            val sslConfig: PrenlySSLConfigurationProvider =
                (this as? KoinScopeComponent)?.scope?.get<PrenlySSLConfigurationProvider>()
                    ?: this.getKoin().get()
            return RestApiFactory.createApi(
                prenlyApiConfiguration,
                contextTokenStorage,
                sslConfig,
                appVersion
            )
        }

    }

    /**
     * nonCachedApi is private, but cachedApi is internal, so code in the same module can reach the
     * cached client directly.
     */
    inner class RestApiRequestExecutor(
        private val nonCachedApi: PrenlyRestApi,
        internal val cachedApi: ContextTokenAwarePrenlyRestApi,
    ) {
        // With a token manager, the request waits for the cache token stream before running.
        fun <T> cachedApiRequest(requestBuilder: (cachedRestApi: ContextTokenAwarePrenlyRestApi) -> Single<T>): Single<T> {
            // The builder runs inside flatMap, so the cached request is created only after the
            // token stream emits; the emitted value itself is ignored. If the manager is absent or
            // returns a null stream, the elvis branch builds the request immediately.
            return cacheTokenManager?.requestCacheTokenStream()
                ?.flatMap {
                    requestBuilder(cachedApi)
                }
                ?: requestBuilder(cachedApi)
        }

        /**
         * The request is built against nonCachedApi, the client that no cache serves.
         */
        fun <T> nonCachedApiRequest(requestBuilder: (nonCachedRestApi: PrenlyRestApi) -> Single<T>): Single<T> {
            // The builder is invoked at once on the calling thread. Any work it does before
            // returning its Single happens here, not when the result is subscribed.
            return requestBuilder(nonCachedApi)
        }
    }
}
