/*
 * Backs the start page screen. It maps start page configuration into a UI model with filtered tabs
 * and colors, and turns incoming intents into destinations for the screen: login redirects,
 * open-tab extras, push openings and deep links. One-shot signals reach the screen through hidden
 * subjects and a LiveData of UI events. It also decides between purchase, subscription and login
 * prompts, handles the favorites transfer prompt, and registers the device for push. Intent
 * handlers write to startPageDestinationSubject, and consumeStartPageDestination drains it,
 * setting it back to EmptyStartPageDestination after every event. RxJava subscriptions are bound
 * to scopeProvider through AutoDispose.
 */
package se.synenia.media.reader.screens.startpage

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.joda.time.LocalDate
import org.koin.android.annotation.KoinViewModel

import se.synenia.media.reader.config.ColorStringValueWithDefaultColorResource
import se.synenia.media.reader.config.topBarColorWithDefault
import se.synenia.media.reader.consentmanagement.ConsentManagementModule
import se.synenia.media.reader.consentmanagement.ConsentManagementModuleHolder
import se.synenia.media.reader.issuemanager.IssueManager
import se.synenia.media.reader.net.authorization.AuthorityFactory
import se.synenia.media.reader.pushmessages.PushDispatcherInstanceHolder
import se.synenia.media.reader.pushmessages.PushMessageMetadata
import se.synenia.media.reader.replica.screens.state.ReplicaSubDestination
import se.synenia.media.reader.reporting.Analytics
import se.synenia.media.reader.screens.startpage.effects.ShowFavoritesEffect
import se.synenia.media.reader.screens.startpage.model.TabPage
import se.synenia.media.reader.screens.startpage.model.startPageTabPagesFromDomainModels
import se.synenia.media.reader.service.issuedownloadservice.IssueDownloadService
import se.synenia.media.reader.titlemanager.TitleManager
import se.synenia.media.reader.titlemanager.hasNewFavorites
import se.synenia.media.reader.titlemanager.model.UserTitleSelection
import se.synenia.media.reader.titlemanager.newFavorites
import se.synenia.media.reader.usermanager.UserManager
import se.synenia.media.reader.utils.AutoDisposeViewModel
import se.synenia.media.reader.utils.Preferences
import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.media.reader.utils.SnackBarHelper
import se.synenia.media.reader.utils.UiOneTimeEvent
import se.synenia.media.reader.utils.rxpreferences.RxPreferences
import se.synenia.prenly.domain.configuration.model.StartPageConfiguration
import se.synenia.prenly.domain.deeplinks.DeepLinkParser
import se.synenia.prenly.domain.model.AppConfig
import se.synenia.prenly.domain.model.Destination
import se.synenia.prenly.domain.model.FavoriteTransferList
import se.synenia.prenly.domain.model.InAppProducts
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.IssueInfo
import se.synenia.prenly.domain.model.ReplicaDestination
import se.synenia.prenly.domain.model.ScreenDestination
import se.synenia.prenly.domain.model.TabDestination
import se.synenia.prenly.domain.model.net.DataResult

import io.reactivex.Completable
import unnamed.AppVariantConfig
import com.uber.autodispose.AutoDispose as AutoDisposeBinding
import io.reactivex.schedulers.Schedulers
import unnamed.BundleExtras
import unnamed.ConfigurationRepository
import kotlinx.coroutines.CoroutineScope
import io.reactivex.subjects.PublishSubject
import androidx.core.content.IntentCompat
import unnamed.IssueDiskStore
import unnamed.ErrorLogger as LogSink
import androidx.lifecycle.MutableLiveData
import unnamed.NotificationsPermissionProvider
import io.reactivex.Observable as ReactiveStream
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.Notification
import io.reactivex.ObservableSource
import io.reactivex.internal.operators.observable.ObservableFromUnsafeSource
import io.reactivex.internal.operators.observable.ObservableHide as SubjectStream
import androidx.lifecycle.LiveData
import io.reactivex.android.schedulers.AndroidSchedulers

@KoinViewModel
class StartPageViewModel(
    application: Application,
    private val configurationRepository: ConfigurationRepository,
    private val appVariantConfig: AppVariantConfig,
    private val titleManager: TitleManager,
    private val issueManager: IssueManager,
    private val deepLinkParser: DeepLinkParser,
    private val storageUtilsProvider: IssueDiskStore,
    private val notificationsPermissionProvider: NotificationsPermissionProvider,
) : AutoDisposeViewModel(application) {
    /**
     * This is the application context, not an activity's, so holding it here keeps no activity
     * alive; the lint suppression only silences the static-field warning. It is used only to
     * resolve snackbar strings in handleLogin.
     */
    @SuppressLint("StaticFieldLeak")
    private val context: Context = application.applicationContext
    /**
     * The object is kept under a field name so that showAccessDialog can check isLoggedIn().
     */
    private val userManager = UserManager
    /**
     * A BehaviorSubject keeps the last destination, so one posted before the screen subscribes is
     * still delivered. It holds EmptyStartPageDestination once a destination has been consumed.
     */
    private val startPageDestinationSubject: BehaviorSubject<StartPageDestination> = BehaviorSubject.create()
    /**
     * Each configuration emission, Success or Error, is mapped to a StartPageModel and delivered
     * on the main thread. currentTabPages and consumeStartPageDestination both read from this
     * stream.
     */
    @JvmField val startPageUiState: ReactiveStream<StartPageModel> =
        configurationRepository.startPageConfigurations
            .map { it: StartPageConfiguration -> startPageConfigToStartPageModel(it) }
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * fromArray plus flatMap(identity, 2) merges both sources at once, so any new start page model
     * or any titles emission yields true. The screen uses it only as a "refresh now" tick.
     */
    val startPageViewUpdatedFlow: ReactiveStream<Boolean> =
        ReactiveStream
            .fromArray(startPageUiState, titleManager.observeTitles().map { true })
            .flatMap(Functions.identity(), 2)
            .map { true }
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Each one-shot signal is a PublishSubject, which replays nothing: events pushed while the
     * screen is not subscribed are lost. The wrapped flow exposes it as a plain Observable, so the
     * view can only listen.
     */
    private val reloadThumbnailsIfNeededSubject = PublishSubject.create<Any>()
    @JvmField val reloadThumbnailsIfNeededFlow =
        SubjectStream(reloadThumbnailsIfNeededSubject)
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Fed by onViewResume when the app has started before and shouldShowTitlePicker is true.
     */
    private val openSelectedTitlePickerSubject = PublishSubject.create<Any>()
    @JvmField val openSelectedTitlePickerFlow =
        SubjectStream(openSelectedTitlePickerSubject)
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Fed by onViewResume only when Preferences reports that the app has not started before.
     */
    private val openShowInstructionsSubject = PublishSubject.create<Any>()
    @JvmField val openShowInstructionsFlow =
        SubjectStream(openShowInstructionsSubject)
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * The Boolean tells the screen whether the title picker should follow once the instructions
     * page is removed.
     */
    private val removeInstructionsPageSubject = PublishSubject.create<Boolean>()
    @JvmField val removeInstructionsPageFlow =
        SubjectStream(removeInstructionsPageSubject)
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Unlike the other signals, this is a BehaviorSubject, so a screen that subscribes late still
     * gets the latest consent-intro decision.
     */
    private val displayConsentIntroSubject = BehaviorSubject.create<Boolean>()
    @JvmField val displayConsentIntroFlow =
        SubjectStream(displayConsentIntroSubject)
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * postValue lets callers on any thread publish an event. Only uiEvents() exposes it, typed as
     * read-only LiveData.
     */
    private val uiEventsSubject = MutableLiveData<StartPageUiEvent>()
    /**
     * Assigned in init, because the flatMap needs titleManager and the handler methods.
     */
    @JvmField var showTransferFavoritesViewStream: ReactiveStream<ShowFavoritesEffect>

    /**
     * Builds the favorites-transfer stream, then subscribes to consent status once for the life of
     * this view model.
     */
    init {
        showTransferFavoritesViewStream =
            RxPreferences(Preferences.getPreferences())
                .getBoolean("show_transfer_favorites", false)
                .asObservable()
                .observeOn(Schedulers.io())
                .flatMap(
                    { showTransferFavorites ->
                        if (showTransferFavorites) {
                            // The flag is cleared before the transfer list is fetched, so the
                            // prompt is offered at most once. The resulting false emission from
                            // the preference maps to an empty stream.
                            Preferences.setShowTransferFavorites(false)
                            // switchMap drops handling of an older transfer list result when a
                            // newer one arrives.
                            titleManager.getFavoritesTransferList().switchMap {
                                handleFavoritesTransferResult(it)
                            }
                        } else {
                            ReactiveStream.empty()
                        }
                    },
                    Int.MAX_VALUE,
                ).observeOn(AndroidSchedulers.mainThread())

        // Runs from init, so the consent subscription is made exactly once per view model
        // instance.
        subscribeForCmpStatus()
    }

    /**
     * The titles tab survives only when titlePage exists and is enabled. For example, a null
     * titlePage gives shouldDisplayTitlesPage = false and a TITLE_PAGE tab is then filtered out.
     * Tab bar colors pair the configured string with a default resource, and an Error
     * configuration becomes StartPageModel.Error with its error.
     */
    private fun startPageConfigToStartPageModel(startPageConfig: StartPageConfiguration): StartPageModel =
        when (startPageConfig) {
            is StartPageConfiguration.Success -> {
                val titlePage = startPageConfig.titlePage
                var shouldDisplayTitlesPage = false
                if (titlePage != null) {
                    if (titlePage.enabled) {
                        shouldDisplayTitlesPage = true
                    }
                }

                StartPageModel.Success(
                    startPageData = startPageConfig.startPage,
                    tabPagesModel =
                        StartPageModel.Success.TabPagesModel(
                            tabPages =
                                toStartPageModelTabPages(
                                    startPageConfig.tabPages,
                                    shouldDisplayTitlesPage,
                                ),
                            tabBarBackgroundColorResource =
                                ColorStringValueWithDefaultColorResource(
                                    startPageConfig.tabBarBackgroundColor,
                                    se.synenia.media.reader.R.color.tab_bar_default_color,
                                ),
                            tabBarSelectedTextColor =
                                ColorStringValueWithDefaultColorResource(
                                    startPageConfig.tabBarSelectedTextColor,
                                    se.synenia.media.reader.base.R.color.primary_color,
                                ),
                        ),
                    topBarBackgroundColor = startPageConfig.topBarColor.topBarColorWithDefault(),
                )
            }

            is StartPageConfiguration.Error -> StartPageModel.Error(startPageConfig.error)
        }

    /**
     * Filter and convert.
     *
     * Unknown tab pages are dropped, and the titles tab is only kept when
     * [shouldDisplayTitlesPage] is set.
     */
    private fun toStartPageModelTabPages(
        domainTabPages: List<se.synenia.prenly.domain.model.startpage.TabPage>,
        shouldDisplayTitlesPage: Boolean,
    ): List<TabPage> {
        // filter keeps the original order. Tab indexes computed later in handleTabTypeLink and
        // handleCustomTabLink therefore count positions in this filtered list, not in the
        // configured one.
        val filteredTabPages =
            domainTabPages
                .filter { domainTabPage ->
                    when (domainTabPage.type) {
                        se.synenia.prenly.domain.model.startpage.TabPage.TabPageType.UNKNOWN -> {
                            false
                        }

                        se.synenia.prenly.domain.model.startpage.TabPage.TabPageType.TITLE_PAGE -> {
                            shouldDisplayTitlesPage
                        }

                        else -> {
                            true
                        }
                    }
                }
        return startPageTabPagesFromDomainModels(tabPages = filteredTabPages)
    }

    /**
     * Each read builds a new stream that takes only the first model. If that model is an Error,
     * ofType drops it and the stream completes empty, so tab and custom-tab links are silently
     * ignored.
     */
    private val currentTabPages
        get() =
            startPageUiState.take(1).ofType(StartPageModel.Success::class.java)
                .map { startPageModelSuccess: StartPageModel.Success ->
                    startPageModelSuccess.tabPagesModel.tabPages
                }

    /**
     * appConfig is null until the repository has cached one, which gives no products and a
     * non-external login module.
     */
    private fun inAppProducts(): List<InAppProducts> = appConfig?.inAppProducts ?: emptyList()

    private val isLoginModuleExternal: Boolean
        get() = appConfig?.isLoginModuleExternal ?: false

    private val appConfig: AppConfig?
        get() = configurationRepository.cachedAppConfig()

    /**
     * Success is ignored and failures are only logged. Callers must not expect a result, only
     * whatever the repository publishes afterwards.
     */
    fun fetchAppConfig(forceReload: Boolean) {
        AutoDisposeBinding
            .autoDisposable<Any>(scopeProvider)
            .apply(configurationRepository.fetchAppConfig(forceReload))
            .subscribe({
            }, {
                LogSink.error()
            })
    }

    /**
     * Returns false while no config is cached, which sends showAccessDialog down its no-products
     * path.
     */
    fun hasProducts(): Boolean {
        val appConfig = appConfig
        if (appConfig == null) {
            return false
        }

        return appConfig.hasProducts()
    }

    fun showTitlePicker(): ReactiveStream<Boolean> =
        titleManager
            .supportsUserSelectedTitle()
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Called on every resume. It first refreshes config without forcing a reload, then shows
     * either the first-launch instructions or, on later launches, possibly the title picker. Last,
     * it checks whether user info needs refreshing.
     */
    fun onViewResume() {
        fetchAppConfig(forceReload = false)
        if (!Preferences.hasAppStartedBefore()) {
            openShowInstructionsSubject.onNext(true)
        } else {
            AutoDisposeBinding
                .autoDisposable<Boolean>(scopeProvider)
                .apply(shouldShowTitlePicker())
                .subscribe { shouldShow ->
                    if (shouldShow) {
                        openSelectedTitlePickerSubject.onNext(true)
                    }
                }
        }

        // fetchUserInfo starts its own coroutine on Dispatchers.IO, so the blocking request below
        // never runs on the main thread.
        viewModelScope.launch {
            fetchUserInfo()
        }
    }

    private fun fetchUserInfo() {
        viewModelScope.launch(Dispatchers.IO) {
            if (shouldUserInfoBeUpdated()) {
                RepositoryFactory.obtainRepo().blockingRequestUserInfo()
            }
        }
    }

    /**
     * Either condition triggers a refresh. Example: today is the 10th and the stored check date is
     * the 9th; isAfter(9th) is false, so the info is a day old and is refreshed. A check date of
     * the 10th skips the refresh unless the version check below fails.
     */
    private fun shouldUserInfoBeUpdated(): Boolean = storedUserInfoIsOlderThanADay() || appVersionChangedSinceLastUserInfoWasFetched()

    /** A check date from yesterday or earlier is a day old. */
    private fun storedUserInfoIsOlderThanADay(): Boolean =
        !Preferences
            .getUserCheckDate()
            .isAfter(LocalDate.now().minusDays(1))

    /**
     * The stored Int version code is widened to Long to match versionCode. Any difference,
     * including a lower version, counts as changed.
     */
    private fun appVersionChangedSinceLastUserInfoWasFetched(): Boolean = Preferences.getCachedUserInfoVersionCode().toLong() != appVariantConfig.versionCode

    /**
     * Evaluates the title picker rule once and forwards the answer to the screen with the removal
     * request.
     */
    fun removeInstructionsPage() {
        AutoDisposeBinding
            .autoDisposable<Boolean>(scopeProvider)
            .apply(shouldShowTitlePicker())
            .subscribe { shouldShowPicker ->
                removeInstructionsPageSubject.onNext(shouldShowPicker)
            }
    }

    /**
     * The report is sent first; only when it completes does andThen run the push provider toggle.
     * If sendReport fails, that toggle is skipped and only an error is logged.
     */
    fun registerDeviceAndPushNotification() {
        val registration =
            RepositoryFactory
                .obtainRepo()
                .sendReport()
                .andThen(
                    Completable.fromAction(
                        Action {
                            // Inside this SAM lambda, this is the enclosing StartPageViewModel,
                            // whose storage and permission providers logDeviceRegistration reads.
                            logDeviceRegistration(this)
                        },
                    ),
                )
        registration.observeOn(AndroidSchedulers.mainThread()).`as`(AutoDisposeBinding.autoDisposable<Any>(scopeProvider)).subscribe(
            {
                LogSink.debug()
            },
            {
                LogSink.error()
            },
        )
    }

    /**
     * True only when the titles support user selection and the user has not picked one yet
     * (UserTitleSelection.NotSelected).
     */
    private fun shouldShowTitlePicker(): ReactiveStream<Boolean> =
        titleManager
            .supportsUserSelectedTitle()
            .map { supportsUserSelectedTitle ->
                supportsUserSelectedTitle && titleManager.getUserTitle() is UserTitleSelection.NotSelected
            }

    /**
     * The emitted status only triggers a fresh check; the decision itself comes from
     * shouldDisplayConsentIntroDialog. It is pushed to the BehaviorSubject so late subscribers see
     * it.
     */
    private fun subscribeForCmpStatus() {
        AutoDisposeBinding
            .autoDisposable<ConsentManagementModule.CmpModuleStatus>(scopeProvider)
            .apply(ConsentManagementModuleHolder.subscribeForConsentModuleStatusChanges())
            .subscribe { cmpStatus: ConsentManagementModule.CmpModuleStatus ->
                val shouldDisplayConsentIntroDialog =
                    ConsentManagementModuleHolder
                        .shouldDisplayConsentIntroDialog()
                displayConsentIntroSubject.onNext(shouldDisplayConsentIntroDialog)
            }
    }

    /**
     * Destinations flow only while the latest start page model is Success; an Error model switches
     * to an empty stream. For example, if handleIntent posts Tab(2) before the config loads, the
     * BehaviorSubject replays Tab(2) when Success arrives, and the reset then stores Empty. A
     * later Success model resubscribes, sees only Empty, and Tab(2) is not delivered again.
     */
    fun consumeStartPageDestination(): ReactiveStream<StartPageDestination> =
        ObservableFromUnsafeSource(
            startPageUiState
                .switchMap { startPageModel ->
                    when (startPageModel) {
                        is StartPageModel.Success -> {
                            // Empty is the "nothing pending" marker, so it must never reach the
                            // screen.
                            val pendingDestinations =
                                startPageDestinationSubject
                                    .filter { it != EmptyStartPageDestination }
                            // Every event clears the destination so it is only consumed once
                            val resetDestination =
                                Consumer<Notification<StartPageDestination>> {
                                    startPageDestinationSubject.onNext(EmptyStartPageDestination)
                                }
                            pendingDestinations
                                .doOnEach(resetDestination)
                        }

                        else -> ReactiveStream.empty()
                    }
                },
        )

    /**
     * Order matters here. An auth redirect wins and stops all further handling. Next comes the
     * open-tab extra, then push openings, and finally a plain data URI deep link. A push that has
     * data but no custom tab URI falls through to the deep link step.
     */
    fun handleIntent(intent: Intent) {
        LogSink.debug()

        if (handleLogin(intent)) {
            return
        }

        val bundle = intent.extras
        if (bundle != null) {
            if (bundle.containsKey("arg_open_tab")) {
                var tabPageType: TabPage.TabPageType?
                if (Build.VERSION.SDK_INT >= 33) {
                    tabPageType = BundleExtras.getOpenTabType(bundle)
                } else {
                    tabPageType =
                        bundle.getSerializable("arg_open_tab") as? TabPage.TabPageType
                }

                handleTabTypeLink(tabPageType!!)
                // Once an open-tab extra is present, push extras and the data URI are not looked
                // at.
                return
            }

            if (bundle.containsKey("push_intent")) {
                // IntentCompat reads the Parcelable in a way that works across API levels. Without
                // metadata, the push still falls through to the data checks below.
                val metadata =
                    IntentCompat.getParcelableExtra(
                        intent,
                        "push_message_metadata",
                        PushMessageMetadata::class.java,
                    )
                if (metadata != null) {
                    // The open is reported to analytics before routing, so it is counted even when
                    // no custom tab matches.
                    Analytics.sendPushMessageOpen(
                        metadata.uid,
                        metadata.sentAt,
                        metadata.title,
                        metadata.body,
                    )
                    if (metadata.customTabBaseUri != null) {
                        handleCustomTabLink(
                            metadata.customTabBaseUri,
                            intent.data,
                        )
                        return
                    }
                }

                // A push with no custom tab match target and no data opens the first tab, index 0.
                if (intent.data == null) {
                    startPageDestinationSubject.onNext(StartPageDestination.Tab(0))
                    return
                }
            }
        }

        intent.data?.let { dataUri ->
            handleDeeplink(dataUri)
        }
    }

    /**
     * The index is looked up in the filtered tab list. Example: with tabs [START, ARCHIVE,
     * SETTINGS], SETTINGS gives Tab(2). A type that is absent or was filtered out gives -1, and
     * nothing is emitted.
     */
    private fun handleTabTypeLink(tabType: TabPage.TabPageType) {
        LogSink.debug()
        currentTabPages.`as`(AutoDisposeBinding.autoDisposable<List<TabPage>>(scopeProvider))
            .subscribe(
                { tabPages: List<TabPage> ->
                    val tabIdx = tabPages.indexOfFirst { it.type == tabType }
                    if (tabIdx >= 0) {
                        LogSink.debug()
                        startPageDestinationSubject.onNext(StartPageDestination.Tab(tabIdx))
                    }
                },
                {
                    LogSink.error()
                },
            )
    }

    /**
     * Picks the first CUSTOM tab whose configured url, once parsed, equals the push's origin URI.
     * Any exception while parsing counts as no match. The deep link URI, which may be null, is
     * passed along for the custom tab to open.
     */
    private fun handleCustomTabLink(
        originUrl: Uri,
        deepLinkUrl: Uri?,
    ) {
        LogSink.debug()
        currentTabPages.`as`(AutoDisposeBinding.autoDisposable<List<TabPage>>(scopeProvider))
            .subscribe(
                { tabPages: List<TabPage> ->
                    val customTabPageIdx =
                        tabPages.withIndex().firstOrNull { (_, tabPage) ->
                            tabPage.type == TabPage.TabPageType.CUSTOM &&
                                runCatching {
                                    Uri.parse(tabPage.customTabProperties?.url)
                                }.map { it == originUrl }.getOrDefault(false)
                        }
                    if (customTabPageIdx != null) {
                        LogSink.debug()
                        startPageDestinationSubject.onNext(
                            StartPageDestination.CustomTab(
                                customTabPageIdx.index,
                                deepLinkUrl,
                            ),
                        )
                    }
                },
                { LogSink.error() },
            )
    }

    /**
     * Parsing is asynchronous. Tab destinations are resolved to tab indexes, Search maps to the
     * ARCHIVE tab, and screen destinations go straight to the screen. Replica destinations first
     * fetch the issue through handleReplicaDestination, and Unknown is only logged.
     */
    private fun handleDeeplink(dataUri: Uri) {
        LogSink.debug()
        deepLinkParser.parse(dataUri).`as`(AutoDisposeBinding.autoDisposable<Destination>(scopeProvider))
            .subscribe(
                { destination: Destination ->
                    LogSink.debug()
                    when (destination) {
                        is TabDestination -> {
                            when (destination) {
                                Destination.Home -> {
                                    handleTabTypeLink(TabPage.TabPageType.START)
                                }

                                Destination.Titles -> {
                                    handleTabTypeLink(TabPage.TabPageType.TITLE_PAGE)
                                }

                                Destination.MyContent -> {
                                    handleTabTypeLink(TabPage.TabPageType.MY_CONTENT)
                                }

                                Destination.Search -> {
                                    handleTabTypeLink(TabPage.TabPageType.ARCHIVE)
                                }

                                Destination.Podcast -> {
                                    handleTabTypeLink(TabPage.TabPageType.PODCASTS)
                                }

                                Destination.Settings -> {
                                    handleTabTypeLink(TabPage.TabPageType.SETTINGS)
                                }
                            }
                        }

                        is ScreenDestination -> {
                            startPageDestinationSubject.onNext(StartPageDestination.Screen(destination))
                        }

                        is ReplicaDestination -> {
                            when (destination) {
                                is Destination.ReplicaSpread -> {
                                    handleReplicaDestination(
                                        issueIdentifier = destination.issueIdentifier,
                                        configure = {
                                            CallbackDispatcher(destination, 0).invoke(this) as IssueDownloadService.IssueSpecifier
                                        },
                                    )
                                }

                                is Destination.Article -> {
                                    // The article id travels as the replica sub-destination, so
                                    // the reader can open that article once the issue is fetched.
                                    handleReplicaDestination(
                                        issueIdentifier = destination.issueIdentifier,
                                        destination =
                                            ReplicaSubDestination.Article(
                                                destination.articleId,
                                            ),
                                        configure = {
                                            CallbackDispatcher(destination, 1).invoke(this) as IssueDownloadService.IssueSpecifier
                                        },
                                    )
                                }

                                is Destination.ReplicaOverview -> {
                                    // Overview and CollectiveWork use the default configure block,
                                    // which returns the specifier unchanged.
                                    handleReplicaDestination(
                                        issueIdentifier = destination.issueIdentifier,
                                        destination = ReplicaSubDestination.Overview,
                                    )
                                }

                                is Destination.CollectiveWork -> {
                                    handleReplicaDestination(
                                        issueIdentifier = destination.issueIdentifier,
                                        destination = ReplicaSubDestination.CollectiveWork,
                                    )
                                }

                                is Destination.Publication -> {
                                    handleReplicaDestination(
                                        issueIdentifier = destination.issueIdentifier,
                                    )
                                }

                                is Destination.LatestPublication -> {
                                    // The title id is resolved to its newest issue first; see
                                    // openLatestIssue.
                                    openLatestIssue(destination.titleId)
                                }
                            }
                        }

                        Destination.Unknown -> {
                            LogSink.info()
                        }
                    }
                },
                {
                    LogSink.error()
                },
            )
    }

    fun reloadThumbnailsIfNeeded() {
        reloadThumbnailsIfNeededSubject.onNext(true)
    }

    /**
     * Unlike onViewResume, this passes forceReload = true.
     */
    fun retryClicked() {
        fetchAppConfig(forceReload = true)
    }

    /**
     * Asks for one latest issue of the title. A successful, non-empty result opens its first
     * issue. A failure or an empty list only logs a warning and opens nothing.
     */
    private fun openLatestIssue(titleId: Int) {
        AutoDisposeBinding
            .autoDisposable<DataResult<List<IssueInfo>>>(scopeProvider)
            .apply(
                issueManager
                    .requestLatestIssuesStream(
                        titleId,
                        1,
                    ),
            )
            .subscribe { listDataResult: DataResult<List<IssueInfo>> ->
                if (listDataResult.indicatesSuccess()) {
                    val data = listDataResult.data
                    if (!data.isEmpty()) {
                        handleReplicaDestination(
                            issueIdentifier = data.first().identifier,
                        )
                        return@subscribe
                    }
                }
                LogSink.warn()
            }
    }

    /**
     * Builds an issue download request, applies configure (identity by default), and registers a
     * callback. That callback posts a Replica destination with the issue, the spread, page and
     * position values, and the optional sub-destination. fetch() starts the request.
     */
    private fun handleReplicaDestination(
        issueIdentifier: IssueIdentifier,
        destination: ReplicaSubDestination? = null,
        configure: IssueDownloadService.IssueSpecifier.() -> IssueDownloadService.IssueSpecifier = { this },
    ) {
        IssueDownloadService
            .forIssue(issueIdentifier)
            .configure()
            .with { identifier, issue, spread, page, position ->
                startPageDestinationSubject.onNext(
                    StartPageDestination.Replica(
                        identifier!!,
                        issue!!,
                        spread,
                        page,
                        position,
                        replicaDestination = destination,
                    ),
                )
            }.fetch()
    }

    /**
     * The decision, traced: with no issue, a logged-in user gets only a log line and a logged-out
     * one is sent to login. With an issue and products, an active product covering the issue's
     * title shows the purchase dialog. Otherwise a logged-in user gets the subscription dialog, an
     * external login module gets the purchase dialog, and anyone else is sent to login. With an
     * issue but no products, a logged-in user gets the subscription dialog and a logged-out one is
     * sent to login.
     */
    fun showAccessDialog(
        issueInfo: IssueInfo?,
        retryCallback: Runnable?,
    ) {
        if (issueInfo == null) {
            if (userManager.isLoggedIn()) {
                LogSink.info()
                return
            }
        } else {
            if (hasProducts()) {
                for (product in inAppProducts()) {
                    if (product.active && product.titleIds!!.contains(issueInfo.titleId)) {
                        uiEventsSubject.postValue(
                            StartPageUiEvent(ShowPurchaseDialog(issueInfo, retryCallback)),
                        )
                        return
                    }
                }
                if (userManager.isLoggedIn()) {
                    uiEventsSubject.postValue(StartPageUiEvent(ShowSubscriptionDialog))
                } else if (isLoginModuleExternal) {
                    uiEventsSubject.postValue(
                        StartPageUiEvent(ShowPurchaseDialog(issueInfo, retryCallback)),
                    )
                } else {
                    AuthorityFactory.getAuthority().login(retryCallback)
                }
                return
            }
            if (userManager.isLoggedIn()) {
                uiEventsSubject.postValue(StartPageUiEvent(ShowSubscriptionDialog))
                return
            }
        }

        AuthorityFactory.getAuthority().login(retryCallback)
    }

    /**
     * The transfer result is not inspected here; the subscription only keeps the request running
     * within the scope.
     */
    fun transferTitles() {
        AutoDisposeBinding
            .autoDisposable<DataResult<se.synenia.prenly.domain.model.TransferredFavorites>>(scopeProvider)
            .apply(titleManager.transferFavorites())
            .subscribe()
    }

    fun uiEvents(): LiveData<StartPageUiEvent> = uiEventsSubject

    /**
     * Gives the base class viewModelScope as its coroutine scope.
     */
    override fun requestScope(): CoroutineScope = viewModelScope

    /**
     * Only ACTION_VIEW intents with a data URI and a last path segment are checked. Returning true
     * tells handleIntent the intent was consumed. Example: a URI ending in login with query
     * code=abc and state=xyz calls handleLoginCodeFromRedirect("abc", "xyz").
     */
    private fun handleLogin(intent: Intent): Boolean {
        if (intent.action == Intent.ACTION_VIEW) {
            val data = intent.data ?: return false
            val lastPath = data.lastPathSegment ?: return false
            LogSink.debug()
            if (lastPath == "login" || lastPath == appVariantConfig.authRedirectLoginPathSuffix) {
                val code = data.getQueryParameter("code")
                val state = data.getQueryParameter("state")

                // An absent or empty code shows the general login failure snackbar instead.
                if (!code.isNullOrEmpty()) {
                    AuthorityFactory.getAuthority().handleLoginCodeFromRedirect(
                        code,
                        state,
                    )
                } else {
                    // The redirect carried no login code
                    val message = context.getString(se.synenia.media.reader.base.R.string.login_failed_general)
                    SnackBarHelper.showSnackBar(message)
                }

                // A login path counts as consumed even when no code was present, so it is never
                // treated as a deep link.
                return true
            } else if (lastPath == appVariantConfig.authRedirectLogoutPathSuffix) {
                // on successful logout
                AuthorityFactory.getAuthority().handleLogoutSuccessFromRedirect()
                return true
            } else if (lastPath == "logout_error" || lastPath == appVariantConfig.authRedirectLogoutErrorPathSuffix) {
                // on failed logout
                SnackBarHelper.showSnackBar(context.getString(se.synenia.media.reader.base.R.string.logout_failed_general))
                return true
            }
        }

        return false
    }

    /**
     * A successful result with new favorites yields one ShowFavoritesEffect. A failure, or a list
     * with nothing new, runs transferTitles directly and shows nothing.
     */
    private fun handleFavoritesTransferResult(favoritesTransferListResult: DataResult<FavoriteTransferList>): ObservableSource<ShowFavoritesEffect> {
        if (favoritesTransferListResult.indicatesSuccess() &&
            favoritesTransferListResult.data.hasNewFavorites()
        ) {
            val newFavorites = favoritesTransferListResult.data.newFavorites
            return ReactiveStream.just(ShowFavoritesEffect(newFavorites))
        }
        transferTitles()
        return ReactiveStream.empty()
    }

    /**
     * The custom push provider is enabled only when the user turned notifications on and the
     * system permission is granted; if either is missing, it is disabled.
     */
    private fun logDeviceRegistration(viewModel: StartPageViewModel) {
        val notificationsActivated =
            viewModel.storageUtilsProvider.notificationsActivatedByUser &&
                viewModel.notificationsPermissionProvider.hasNotificationsPermission()
        val pushDispatcher =
            PushDispatcherInstanceHolder
                .pushMessagesDispatcher(RepositoryFactory.obtainRepo())
        if (notificationsActivated) {
            pushDispatcher.enableCustomPushProvider()
        } else {
            pushDispatcher.disableCustomPushProvider()
        }
    }

    /**
     * The sealed interface limits the screen's side effects to the two types declared below.
     */
    sealed interface StartPageSideEffect

    /**
     * Wraps each side effect for posting through uiEventsSubject.
     */
    data class StartPageUiEvent(
        val sideEffect: StartPageSideEffect,
    ) : UiOneTimeEvent<StartPageSideEffect>(sideEffect)

    data object ShowSubscriptionDialog : StartPageSideEffect

    /**
     * retryCallback is passed on unchanged from showAccessDialog and may be null.
     */
    data class ShowPurchaseDialog(
        val issueInfo: IssueInfo,
        val retryCallback: Runnable?,
    ) : StartPageSideEffect

    /**
     * Empty start page destination obj.
     *
     * Used after a start page destination have been fetched,
     * just to empty the emissions and maintain proper emission
     * distinction.
     * */
    data object EmptyStartPageDestination : StartPageDestination {
        override fun toString(): String = "EmptyStartPageDestination"
    }
}
