package io.didomi.sdk

import android.app.Application
import android.content.SharedPreferences
import android.os.Looper
import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import io.didomi.sdk.consent.model.ConsentChoices
import io.didomi.sdk.consent.model.ConsentStatus
import io.didomi.sdk.events.ErrorEvent
import io.didomi.sdk.events.Event
import io.didomi.sdk.events.EventListener
import io.didomi.sdk.events.LanguageUpdateFailedEvent
import io.didomi.sdk.events.LanguageUpdatedEvent
import io.didomi.sdk.events.ReadyEvent
import io.didomi.sdk.events.SyncDoneEvent
import io.didomi.sdk.events.SyncErrorEvent
import io.didomi.sdk.exceptions.DidomiNotReadyException
import io.didomi.sdk.functionalinterfaces.DidomiCallable
import io.didomi.sdk.functionalinterfaces.DidomiEventListener
import io.didomi.sdk.lifecycle.DidomiLifecycleHandler
import io.didomi.sdk.models.UserStatus
import io.didomi.sdk.user.UserAuthWithHashParams
import io.didomi.sdk.user.UserAuthWithoutParams
import java.util.Date
import javax.inject.Inject

@Keep
class Didomi private constructor() {

    @Inject
    internal lateinit var uiProvider: UiProvider

    @Inject
    internal lateinit var uiStateRepository: UiStateRepository

    @Inject
    internal lateinit var navigationManager: NavigationManager

    @Inject
    lateinit var languagesHelper: LanguagesHelper

    @Inject
    internal lateinit var contextHelper: ContextHelper

    @Inject
    lateinit var countryHelper: CountryHelper

    @Inject
    lateinit var configurationRepository: ConfigurationRepository

    @Inject
    internal lateinit var vendorRepository: VendorRepository

    @Inject
    internal lateinit var consentRepository: ConsentRepository

    @Inject
    internal lateinit var userRepository: UserRepository

    @Inject
    internal lateinit var userStatusRepository: UserStatusRepository

    @Inject
    internal lateinit var iabStorageRepository: IabStorageRepository

    @Inject
    internal lateinit var userChoicesInfoProvider: UserChoicesInfoProvider

    @Inject
    lateinit var apiEventsRepository: ApiEventsRepository

    @Inject
    internal lateinit var syncRepository: SyncRepository

    @Inject
    internal lateinit var sharedPreferences: SharedPreferences

    @Inject
    internal lateinit var resourcesHelper: ResourcesHelper

    @Inject
    internal lateinit var didomiInitializeParameters: DidomiInitializeParameters

    @Inject
    internal lateinit var connectivityHelper: ConnectivityHelper

    @Inject
    internal lateinit var remoteFilesHelper: RemoteFilesHelper

    @Inject
    internal lateinit var languageReceiver: LanguageReceiver

    @Inject
    internal lateinit var purposesTranslationsRepository: PurposesTranslationsRepository

    @Inject
    internal lateinit var httpRequestHelper: HttpRequestHelper

    val deviceType: DeviceType
        get() {
            readyOrThrow()
            return if (contextHelper.g())
                DeviceType.ConnectedTv
            else
                DeviceType.Mobile
        }
    val hasAnyStatus: Boolean
        get() {
            readyOrThrow()
            return consentRepository.k()
        }
    val userStatus: UserStatus
        get() {
            readyOrThrow()
            return userStatusRepository.b()
        }
    val enabledPurposeIds: Set<String>
        get() {
            readyOrThrow()
            return consentRepository.d()
        }

    val enabledPurposes: Set<Purpose>
        get() {
            readyOrThrow()
            return consentRepository.e().asIterable().toSet()
        }

    val enabledVendorIds: Set<String>
        get() {
            readyOrThrow()
            return ConsentSetHelper.i(consentRepository.b())
        }

    val enabledVendors: Set<Vendor>
        get() {
            readyOrThrow()
            return consentRepository.b().enabledVendors.values.toSet()
        }

    val disabledPurposeIds: Set<String>
        get() {
            readyOrThrow()
            return ConsentSetHelper.d(consentRepository.b())
        }

    val disabledPurposes: Set<Purpose>
        get() {
            readyOrThrow()
            return consentRepository.b().disabledPurposes.values.toSet()
        }

    val disabledVendorIds: Set<String>
        get() {
            readyOrThrow()
            return ConsentSetHelper.e(consentRepository.b())
        }

    val disabledVendors: Set<Vendor>
        get() {
            readyOrThrow()
            return consentRepository.b().disabledVendors.values.toSet()
        }

    val requiredPurposeIds: Set<String>
        get() {
            readyOrThrow()
            return vendorRepository.e()
        }

    val requiredPurposes: Set<Purpose>
        get() {
            readyOrThrow()
            return vendorRepository.g()
        }

    val requiredVendorIds: Set<String>
        get() {
            readyOrThrow()
            return vendorRepository.o()
        }

    val requiredVendors: Set<Vendor>
        get() {
            readyOrThrow()
            return vendorRepository.m()
        }

    val isUserStatusPartial: Boolean
        get() {
            readyOrThrow()
            return consentRepository.n()
        }

    val isUserConsentStatusPartial: Boolean
        get() {
            readyOrThrow()
            return consentRepository.l()
        }

    val isUserLegitimateInterestStatusPartial: Boolean
        get() {
            readyOrThrow()
            return consentRepository.m()
        }

    val isNoticeVisible: Boolean
        get() {
            readyOrThrow()
            return uiProvider.d()
        }

    /**
     * Check if the user has to be asked for consent, based on the configuration and the user's country.
     * This should not be considered as an information about whether the consent has
     * already been collected for this user. To get this information, please use
     * shouldConsentBeCollected instead.
     * @return the consent required status
     */
    val isConsentRequired: Boolean
        get() {
            readyOrThrow()
            return ConsentRequirementChecker.b(configurationRepository, countryHelper)
        }

    /**
     * Indicates whether the Preferences view is being displayed or not.
     */
    val isPreferencesVisible: Boolean
        get() {
            readyOrThrow()
            return uiProvider.h()
        }

    /**
     * Indicates whether the SDK is ready to be used.
     */
    var isReady: Boolean = false
        private set

    /**
     * Indicates whether initialize has been called at least one time or not.
     */
    var isInitialized = false
        private set
    internal var isInitializeInProgress = false

    /**
     * Indicates whether the SDK failed to initialize or not.
     */
    var isError: Boolean = false
        private set

    // Flag used when a reset was requested but wasn't applied because it was called before the SDK was ready
    private var requestResetAtInitialize = false

    // Lazy instances
    val eventsRepository: EventsRepository by lazy { EventsRepository() }
    val organizationUserRepository: OrganizationUserRepository by lazy { OrganizationUserRepository() }
    val userAgentRepository: UserAgentRepository by lazy { UserAgentRepository() }
    private val localPropertiesRepository: LocalPropertiesRepository by lazy { LocalPropertiesRepository() }

    val queryStringForWebView: String
        get() {
            readyOrThrow()
            return WebViewQueryBuilder.a(
                consentRepository.b(),
                contextHelper.b(),
                userRepository.b()
            )
        }

    private val componentProvider = ComponentProvider

    private val lifecycleHandler = DidomiLifecycleHandler()

    // Guards the initialization state flags and the ready/error callbacks
    private val initializationEventLock = Any()

    /**
     * Add an event listener on the SDK.
     * It will receive all the events that are triggered after the listener is added.
     * @param listener the event listener
     */
    fun addEventListener(listener: EventListener) {
        eventsRepository.a(listener)
    }

    /**
     * Add an event listener on the SDK.
     * It will receive all the events that are triggered after the listener is added.
     * @param listener the event listener
     */
    fun addEventListener(listener: DidomiEventListener) {
        eventsRepository.a(listener)
    }

    /**
     * Get the embedded javascript for a webview
     * It should be included as a script inside the HTML.
     * @param extra (optional) additional content passed to the script builder
     * @return a Javascript script for a webview
     */
    @JvmOverloads
    fun getJavaScriptForWebView(extra: String? = null): String {
        readyOrThrow()
        return WebViewQueryBuilder.a(
            consentRepository.b(), contextHelper.b(), userRepository.b(), extra
        )
    }

    /**
     * Initialize the Didomi SDK with a set of parameters
     * @param application the Android application
     * @param parameters A set of mandatory and optional parameters to set up the SDK
     */
    fun initialize(
        application: Application,
        parameters: DidomiInitializeParameters
    ) {
        // The in-progress flag and isError are tested and set under the same lock that onReady,
        // onError and the ready/error sends use. This keeps their decisions consistent with the
        // state being changed.
        synchronized(initializationEventLock) {
            if (isInitializeInProgress) {
                Log.w(
                    "Not initializing the SDK as an initialization is already in progress."
                )
                return
            }
            // Re-initializing a ready SDK is allowed, but not while the notice or preferences UI
            // is shown.
            if (ready()) {
                if (isNoticeVisible || isPreferencesVisible) {
                    Log.w(
                        "Not initializing the SDK as UI is already displayed. " +
                                "Close all UI elements before initializing again."
                    )
                    return
                }
            }

            // Set the flag to false by default.
            isError = false

            // Set a flag (synchronized on initializationEventLock) to indicate
            // we are starting initialization.
            isInitializeInProgress = true
        }

        Logger.a()

        // This flag is set outside the lock and before the work starts. It stays true even if
        // initialization later fails.
        isInitialized = true

        // Initialization runs on the task executor, so this method returns before the SDK is
        // ready. Callers should use onReady or onError.
        TaskExecutor.a {
            initializeOnExecutor(parameters, this, application)
        }
    }

    /**
     * Initialize the Didomi SDK
     * @param application the Android application
     * @param apiKey Your Didomi API key (mandatory)
     * @param noticeId (optional) the ID of the notice to select in the SDK
     * @param providerId (optional) the ID of the provider to select in the SDK
     * @param remoteConfigUrl (optional) the remote config url
     */
    @JvmOverloads
    @Throws(Exception::class)
    fun initialize(
        application: Application,
        apiKey: String?,
        noticeId: String?,
        providerId: String?,
        remoteConfigUrl: String?,
        shouldLoadRemoteConfig: Boolean = true,
        languageCode: String? = null,
        countryCode: String? = null
    ) {
        // A null key throws before any state flag changes, so no initialization is marked as in
        // progress.
        if (apiKey == null) {
            throw Exception("Invalid Didomi API key")
        }
        initialize(
            application,
            DidomiInitializeParameters(
                apiKey,
                noticeId,
                providerId,
                remoteConfigUrl,
                shouldLoadRemoteConfig,
                languageCode,
                countryCode
            )
        )
    }

    /**
     * Set the user authentication parameters
     * @param userAuthParams the user authentication parameters
     * @param currentActivity (optional) activity used to set up the UI once the sync is done
     */
    @JvmOverloads
    fun setUser(
        userAuthParams: UserAuthParams,
        currentActivity: FragmentActivity? = null
    ) {
        organizationUserRepository.a(userAuthParams)
        syncIfRequired(currentActivity)
    }

    @JvmOverloads
    fun setUser(
        organizationUserId: String,
        currentActivity: FragmentActivity? = null
    ) {
        organizationUserRepository.a(UserAuthWithoutParams(organizationUserId))
        syncIfRequired(currentActivity)
    }

    /**
     * Set the user identifier
     * @param organizationUserId the user identifier
     * @param organizationUserIdAuthAlgorithm the hash algorithm
     * @param organizationUserIdAuthSid the SID
     * @param organizationUserIdAuthSalt [optional] the hash salt
     * @param organizationUserIdAuthDigest the hash digest
     */
    fun setUser(
        organizationUserId: String,
        organizationUserIdAuthAlgorithm: String,
        organizationUserIdAuthSid: String,
        organizationUserIdAuthSalt: String?,
        organizationUserIdAuthDigest: String
    ) = setUser(
        UserAuthWithHashParams(
            id = organizationUserId,
            algorithm = organizationUserIdAuthAlgorithm,
            sid = organizationUserIdAuthSid,
            digest = organizationUserIdAuthDigest,
            salt = organizationUserIdAuthSalt
        )
    )

    /**
     * Set the user status
     * @param enabledConsentPurposeIds list of purposes that are enabled
     * @param disabledConsentPurposeIds list of purposes that are disabled
     * @param enabledLIPurposeIds list of legitimate interest purposes that are enabled
     * @param disabledLIPurposeIds list of legitimate interest purposes that are disabled
     * @param enabledConsentVendorIds list of vendors that are enabled
     * @param disabledConsentVendorIds list of vendors that are disabled
     * @param enabledLIVendorIds list of legitimate interest vendors that are enabled
     * @param disabledLIVendorIds list of legitimate interest vendors that are disabled
     * @return true if the status has changed in the SDK
     */
    fun setUserStatus(
        enabledConsentPurposeIds: Set<String>?,
        disabledConsentPurposeIds: Set<String>?,
        enabledLIPurposeIds: Set<String>?,
        disabledLIPurposeIds: Set<String>?,
        enabledConsentVendorIds: Set<String>?,
        disabledConsentVendorIds: Set<String>?,
        enabledLIVendorIds: Set<String>?,
        disabledLIVendorIds: Set<String>?
    ): Boolean {
        readyOrThrow()
        return consentRepository.a(
            UserStatusUpdate(
                enabledConsentPurposeIds = enabledConsentPurposeIds,
                disabledConsentPurposeIds = disabledConsentPurposeIds,
                enabledLIPurposeIds = enabledLIPurposeIds,
                disabledLIPurposeIds = disabledLIPurposeIds,
                enabledConsentVendorIds = enabledConsentVendorIds,
                disabledConsentVendorIds = disabledConsentVendorIds,
                enabledLIVendorIds = enabledLIVendorIds,
                disabledLIVendorIds = disabledLIVendorIds,
                shouldSendAPIEvents = true,
                source = "external"
            ),
            apiEventsRepository = apiEventsRepository,
            eventsRepository = eventsRepository
        )
    }

    /**
     * Set the user status
     * @param enabledConsentPurposeIds list of purposes that are enabled
     * @param disabledConsentPurposeIds list of purposes that are disabled
     * @param enabledLIPurposeIds list of legitimate interest purposes that are enabled
     * @param disabledLIPurposeIds list of legitimate interest purposes that are disabled
     * @param enabledConsentVendorIds list of vendors that are enabled
     * @param disabledConsentVendorIds list of vendors that are disabled
     * @param enabledLIVendorIds list of legitimate interest vendors that are enabled
     * @param disabledLIVendorIds list of legitimate interest vendors that are disabled
     * @param sendAPIEvent true if this update from the consent choice should trigger an API event,
     * false otherwise
     * @return true if the status has changed in the SDK
     */
    fun setUserStatus(
        enabledConsentPurposeIds: Set<String>?,
        disabledConsentPurposeIds: Set<String>?,
        enabledLIPurposeIds: Set<String>?,
        disabledLIPurposeIds: Set<String>?,
        enabledConsentVendorIds: Set<String>?,
        disabledConsentVendorIds: Set<String>?,
        enabledLIVendorIds: Set<String>?,
        disabledLIVendorIds: Set<String>?,
        sendAPIEvent: Boolean
    ): Boolean {
        readyOrThrow()
        return consentRepository.a(
            UserStatusUpdate(
                enabledConsentPurposeIds = enabledConsentPurposeIds,
                disabledConsentPurposeIds = disabledConsentPurposeIds,
                enabledLIPurposeIds = enabledLIPurposeIds,
                disabledLIPurposeIds = disabledLIPurposeIds,
                enabledConsentVendorIds = enabledConsentVendorIds,
                disabledConsentVendorIds = disabledConsentVendorIds,
                enabledLIVendorIds = enabledLIVendorIds,
                disabledLIVendorIds = disabledLIVendorIds,
                shouldSendAPIEvents = sendAPIEvent,
                source = "external"
            ),
            apiEventsRepository = apiEventsRepository,
            eventsRepository = eventsRepository
        )
    }

    /**
     * Set the user status
     * @param enabledConsentPurposes list of purposes that are enabled
     * @param disabledConsentPurposes list of purposes that are disabled
     * @param enabledLIPurposes list of legitimate interest purposes that are enabled
     * @param disabledLIPurposes list of legitimate interest purposes that are disabled
     * @param enabledConsentVendors list of vendors that are enabled
     * @param disabledConsentVendors list of vendors that are disabled
     * @param enabledLIVendors list of legitimate interest vendors that are enabled
     * @param disabledLIVendors list of legitimate interest vendors that are disabled
     * @param sendAPIEvent true if this update from the consent choice should trigger an API event,
     * false otherwise
     * @return true if the status has changed in the SDK
     */
    @JvmOverloads
    fun setUserStatusFromObjects(
        enabledConsentPurposes: Set<Purpose>?,
        disabledConsentPurposes: Set<Purpose>?,
        enabledLIPurposes: Set<Purpose>?,
        disabledLIPurposes: Set<Purpose>?,
        enabledConsentVendors: Set<Vendor>?,
        disabledConsentVendors: Set<Vendor>?,
        enabledLIVendors: Set<Vendor>?,
        disabledLIVendors: Set<Vendor>?,
        sendAPIEvent: Boolean = true
    ): Boolean {
        readyOrThrow()
        return consentRepository.a(
            enabledPurposes = enabledConsentPurposes,
            disabledPurposes = disabledConsentPurposes,
            enabledLegitimatePurposes = enabledLIPurposes,
            disabledLegitimatePurposes = disabledLIPurposes,
            enabledVendors = enabledConsentVendors,
            disabledVendors = disabledConsentVendors,
            enabledLegIntVendors = enabledLIVendors,
            disabledLegIntVendors = disabledLIVendors,
            shouldSendAPIEvents = sendAPIEvent,
            source = "external",
            apiEventsRepository = apiEventsRepository,
            eventsRepository = eventsRepository
        )
    }

    /**
     * Show the user preferences
     * @param activity current activity. The activity must not be destroyed.
     * @param source the view to open
     */
    @JvmOverloads
    fun showPreferences(activity: FragmentActivity?, source: String? = null) {
        readyOrThrow()
        // Only "vendors" and "spi" open a specific view. "purposes", null and any other value fall
        // through to None.
        val navigationTarget = when (source) {
            VIEW_VENDORS -> NavigationTarget.Vendors
            VIEW_SPI -> NavigationTarget.SensitivePersonalInfo
            else -> NavigationTarget.None
        }
        navigationManager.a(activity, navigationTarget)
    }

    /**
     * Set the user status
     * @param purposesConsentStatus the new consent status for the purposes
     * @param purposesLIStatus the new legitimate interest status for the purposes
     * @param vendorsConsentStatus the new consent status for the vendors
     * @param vendorsLIStatus the new legitimate interest status for the vendors
     * @return true if the status has changed in the SDK
     */
    fun setUserStatus(
        purposesConsentStatus: Boolean,
        purposesLIStatus: Boolean,
        vendorsConsentStatus: Boolean,
        vendorsLIStatus: Boolean
    ): Boolean {
        readyOrThrow()
        return consentRepository.a(
            purposesConsentStatus,
            purposesLIStatus,
            vendorsConsentStatus,
            vendorsLIStatus,
            source = "external",
            apiEventsRepository,
            eventsRepository
        )
    }

    /**
     * Set the user status
     * @param enabledPurposeIds list of purposes that are enabled
     * @param disabledPurposeIds list of purposes that are disabled
     * @param enabledLegitimatePurposeIds list of legitimate interest purposes that are enabled
     * @param disabledLegitimatePurposeIds list of legitimate interest purposes that are disabled
     * @param enabledVendorIds list of vendors that are enabled
     * @param disabledVendorIds list of vendors that are disabled
     * @param enabledLegIntVendorIds list of legitimate interest vendors that are enabled
     * @param disabledLegIntVendorIds list of legitimate interest vendors that are disabled
     * @return true if the status has changed in the SDK
     */
    fun setUserConsentStatus(
        enabledPurposeIds: Set<String>?,
        disabledPurposeIds: Set<String>?,
        enabledLegitimatePurposeIds: Set<String>?,
        disabledLegitimatePurposeIds: Set<String>?,
        enabledVendorIds: Set<String>?,
        disabledVendorIds: Set<String>?,
        enabledLegIntVendorIds: Set<String>?,
        disabledLegIntVendorIds: Set<String>?
    ): Boolean {
        return setUserStatus(
            enabledConsentPurposeIds = enabledPurposeIds,
            disabledConsentPurposeIds = disabledPurposeIds,
            enabledLIPurposeIds = enabledLegitimatePurposeIds,
            disabledLIPurposeIds = disabledLegitimatePurposeIds,
            enabledConsentVendorIds = enabledVendorIds,
            disabledConsentVendorIds = disabledVendorIds,
            enabledLIVendorIds = enabledLegIntVendorIds,
            disabledLIVendorIds = disabledLegIntVendorIds
        )
    }

    /**
     * Set the user status
     * @param enabledPurposes list of purposes that are enabled
     * @param disabledPurposes list of purposes that are disabled
     * @param enabledLegitimatePurposes list of legitimate interest purposes that are enabled
     * @param disabledLegitimatePurposes list of legitimate interest purposes that are disabled
     * @param enabledVendors list of vendors that are enabled
     * @param disabledVendors list of vendors that are disabled
     * @param enabledLegIntVendors list of legitimate interest vendors that are enabled
     * @param disabledLegIntVendors list of legitimate interest vendors that are disabled
     * @return true if the status has changed in the SDK
     */
    fun setUserConsentStatusFromObjects(
        enabledPurposes: Set<Purpose>?,
        disabledPurposes: Set<Purpose>?,
        enabledLegitimatePurposes: Set<Purpose>?,
        disabledLegitimatePurposes: Set<Purpose>?,
        enabledVendors: Set<Vendor>?,
        disabledVendors: Set<Vendor>?,
        enabledLegIntVendors: Set<Vendor>?,
        disabledLegIntVendors: Set<Vendor>?
    ): Boolean {
        readyOrThrow()
        return consentRepository.a(
            enabledPurposes = enabledPurposes,
            disabledPurposes = disabledPurposes,
            enabledLegitimatePurposes = enabledLegitimatePurposes,
            disabledLegitimatePurposes = disabledLegitimatePurposes,
            enabledVendors = enabledVendors,
            disabledVendors = disabledVendors,
            enabledLegIntVendors = enabledLegIntVendors,
            disabledLegIntVendors = disabledLegIntVendors,
            shouldSendAPIEvents = true,
            source = "external",
            apiEventsRepository = apiEventsRepository,
            eventsRepository = eventsRepository
        )
    }

    /**
     * Agree to all purposes and vendors configured in the SDK
     * @return true if the status has changed in the SDK
     */
    fun setUserAgreeToAll(): Boolean {
        return setUserStatus(true, true, true, true)
    }

    /**
     * Disagree to all purposes and vendors configured in the SDK
     * @return true if the status has changed in the SDK
     */
    fun setUserDisagreeToAll(): Boolean {
        return setUserStatus(false, false, false, false)
    }

    /**
     * Reset the user. All data linked to the user is reset
     * This operation cannot be reverted
     */
    fun clearUser() {
        readyOrThrow()
        // The organization user is cleared before the consent dates, and the update that sends API
        // events comes last, so the events reflect the cleared state.
        organizationUserRepository.a(null)
        userRepository.e()
        consentRepository.a(null as Date?, null as String?)
        consentRepository.a(
            shouldSendAPIEvents = true,
            source = "external",
            eventsRepository = eventsRepository,
            apiEventsRepository = apiEventsRepository
        )
    }

    /**
     * Get a purpose configuration from the SDK
     * @param purposeId the purpose ID
     * @return the purpose configuration
     */
    fun getPurpose(purposeId: String): Purpose? {
        readyOrThrow()
        return vendorRepository.b(purposeId)
    }

    /**
     * Get the requested text for each supported language
     * @param key the text key
     * @return a map of the texts in each supported language
     */
    fun getText(key: String): Map<String, String>? {
        readyOrThrow()
        return languagesHelper.b(key)
    }

    /**
     * Get the requested text translated in the selected language
     * @param key the text key
     * @return the translated text
     */
    fun getTranslatedText(key: String): String {
        readyOrThrow()
        return languagesHelper.a(key)
    }

    /**
     * Get a  vendor
     * @param vendorId the vendor ID
     * @return the vendor
     */
    fun getVendor(vendorId: String): Vendor? {
        readyOrThrow()
        return vendorRepository.f(vendorId)
    }

    /**
     * Get the user consent status for a specific purpose.
     * Returns true if consent is not required, null if no status is known.
     *
     * @param purposeId the Iab id of the purpose
     * @return the user consent status for the purpose
     */
    fun getUserConsentStatusForPurpose(purposeId: String): Boolean? =
        readyOrThrow().let {
            // When consent is not required, the answer is always true, whatever is stored.
            if (isConsentRequired) {
                // Any status other than ENABLE or DISABLE maps to null, meaning no known choice.
                when (consentRepository.a(purposeId)) {
                    ConsentStatus.ENABLE -> true
                    ConsentStatus.DISABLE -> false
                    else -> null
                }
            } else {
                true
            }
        }

    /**
     * Get the user consent status for a specific vendor.
     * Returns true if consent is not required, null if no status is known.
     *
     * @param vendorId the Iab id of the vendor
     * @return the user consent status for the vendor
     */
    fun getUserConsentStatusForVendor(vendorId: String): Boolean? =
        readyOrThrow().let {
            if (isConsentRequired) {
                when (consentRepository.b(vendorId)) {
                    ConsentStatus.ENABLE -> true
                    ConsentStatus.DISABLE -> false
                    else -> null
                }
            } else {
                true
            }
        }

    /**
     * Get the user consent status for a specific vendor and its required purposes.
     * Returns true if consent is not required, null if no status is known.
     *
     * @param vendorId the Iab id of the vendor
     * @return the user consent status for the vendor and its required purposes
     */
    fun getUserConsentStatusForVendorAndRequiredPurposes(vendorId: String): Boolean? =
        readyOrThrow().let {
            if (isConsentRequired) {
                when (consentRepository.c(vendorId)) {
                    ConsentStatus.ENABLE -> true
                    ConsentStatus.DISABLE -> false
                    else -> null
                }
            } else {
                true
            }
        }

    /**
     * Get the user legitimate interest status for a specific purpose.
     * Returns true if consent is not required, null if no status is known.
     *
     * @param purposeId the Iab id of the purpose
     * @return the user legitimate interest status for the purpose
     */
    fun getUserLegitimateInterestStatusForPurpose(purposeId: String): Boolean? =
        readyOrThrow().let {
            if (isConsentRequired) {
                when (consentRepository.d(purposeId)) {
                    ConsentStatus.ENABLE -> true
                    ConsentStatus.DISABLE -> false
                    else -> null
                }
            } else {
                true
            }
        }

    /**
     * Get the user legitimate interest status for a specific vendor.
     * Returns true if consent is not required, null if no status is known.
     *
     * @param vendorId the Iab id of the vendor
     * @return the user legitimate interest status for the vendor
     */
    fun getUserLegitimateInterestStatusForVendor(vendorId: String): Boolean? =
        readyOrThrow().let {
            if (isConsentRequired) {
                when (consentRepository.e(vendorId)) {
                    ConsentStatus.ENABLE -> true
                    ConsentStatus.DISABLE -> false
                    else -> null
                }
            } else {
                true
            }
        }

    /**
     * Get the user legitimate interest status for a specific vendor and its required purposes.
     * If no status is known, the result is looked up among the required vendors.
     *
     * @param vendorId the Iab id of the vendor
     * @return the user legitimate interest status for the vendor and its required purposes
     */
    fun getUserLegitimateInterestStatusForVendorAndRequiredPurposes(vendorId: String): Boolean =
        readyOrThrow().let {
            if (isConsentRequired) {
                when (consentRepository.f(vendorId)) {
                    ConsentStatus.ENABLE -> true
                    ConsentStatus.DISABLE -> false
                    else -> VendorIdMatcher.a(vendorRepository.m(), vendorId)
                }
            } else {
                true
            }
        }

    /**
     * Check if the user has given consent and legitimate interest to a specific vendor.
     * A missing status counts as given when the vendor declares no purposes of that kind.
     *
     * @param vendorId the IAB id of the vendor
     * @return the user status for this vendor
     */
    fun getUserStatusForVendor(vendorId: String): Boolean {
        readyOrThrow()

        val vendor = vendorRepository.f(vendorId)

        // An unknown status falls back to whether the vendor declares no purposes of that kind.
        // Example: null consent and an empty purposeIds list count as true. An unknown vendor
        // gives null, which counts as false.
        val consent = getUserConsentStatusForVendor(vendorId) ?: vendor?.purposeIds?.isEmpty()
        val legitimateInterest =
            getUserLegitimateInterestStatusForVendor(vendorId) ?: vendor?.legIntPurposeIds?.isEmpty()

        // Both values must be exactly true; null fails the check.
        return consent == true && legitimateInterest == true
    }

    /**
     * Put the SDK back into its initial state (before the user made a choice or viewed a notice).
     * If the SDK is not ready yet, the reset is applied at the end of the initialization.
     */
    fun reset() {
        synchronized(initializationEventLock) {
            // Before the SDK is ready, the request is only recorded. The lock keeps it from being
            // lost between the ready check and the flag write at the end of initialization.
            if (ready()) {
                resetComponents()
            } else {
                // Reset will be called by the initializeOnExecutor method
                requestResetAtInitialize = true
            }
        }
    }

    /**
     * Set a local property available for targeting in the debug console
     * @param key a key
     * @param value a value
     */
    fun setLocalProperty(key: String, value: Any?) {
        localPropertiesRepository.a(key, value)
    }

    /**
     * Set the level of the log
     * Specify which log to display from the SDK to the console
     * @param level the log level
     */
    fun setLogLevel(level: Int) {
        io.didomi.sdk.Log.setLevel(level)
    }

    /**
     * Set the user-agent to a custom string
     * @param name e.g. mobile name
     * @param version e.g. the version number
     */
    fun setUserAgent(name: String, version: String) {
        userAgentRepository.a(name, version)
    }

    /**
     * Check if consent has to be collected
     * @return true if consent has to be collected, false otherwise.
     */
    fun shouldConsentBeCollected(): Boolean = readyOrThrow().let {
        return consentRepository.t()
    }

    /**
     * Show the Notice UI to the user.
     * @param activity current activity. The activity must not be destroyed.
     */
    fun showNotice(activity: FragmentActivity?) {
        readyOrThrow()
        navigationManager.b(activity)
    }

    /**
     * Show the Notice UI to the user, whatever the current consent status.
     * @param activity current activity. The activity must not be destroyed.
     */
    fun forceShowNotice(activity: FragmentActivity?) {
        readyOrThrow()
        navigationManager.a(activity)
    }

    /**
     * Hide the user preferences
     * Does nothing if the preferences are already hidden
     */
    fun hidePreferences() {
        readyOrThrow()
        navigationManager.b()
    }

    /**
     * Hide the Notice UI to the user.
     * Does nothing if the notice is already hidden
     */
    fun hideNotice() {
        readyOrThrow()
        navigationManager.a()
    }

    /**
     * Attach the SDK UI to the given activity.
     * Must be called from the main thread.
     * @param activity current activity
     */
    fun setupUI(activity: FragmentActivity?) {
        // A null activity is ignored with a warning rather than throwing.
        if (activity == null) {
            Log.w("Activity passed to setupUI is null")
            return
        }
        // A call off the main thread is only logged. The UI setup still goes ahead.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.e(
                "IMPORTANT: you are calling the setupUI method from a thread other than the main thread. " +
                        "This method must be called from the main thread to prevent unexpected issues."
            )
        }
        lifecycleHandler.b(activity)
    }

    /**
     * Synchronize with the API.
     *
     * @param blocking whether the call should be blocking or not.
     * @param currentActivity (optional) activity used to set up the UI once the sync is done
     * @return true if a sync operation was started
     */
    fun sync(blocking: Boolean, currentActivity: FragmentActivity? = null): Boolean {
        // When syncRepository.a() is false, no request is built, no UI observer is added and no
        // user change is handled.
        if (!syncRepository.a()) {
            return false
        }

        // A sync operation will take place. Check if the organization user ID
        // has changed meanwhile.
        val organizationUserIdHasChanged = handleOrganizationUserChange()

        val syncRequest = SyncRequest(
            apiKey = configurationRepository.b().g(),
            lastSync = if (organizationUserIdHasChanged) null else consentRepository.b().lastSyncDate,
            androidPackage = contextHelper.a(),
            userAgent = userAgentRepository.a(),
            sdkVersion = configurationRepository.a(),
            organizationUserId = contextHelper.f(),
            advertisingIdentifier = contextHelper.d(),
            appInstanceId = contextHelper.b(),
            userName = userRepository.b(),
            createdAt = consentRepository.b().created,
            updatedAt = consentRepository.b().updated,
            enabledConsentPurposes = ConsentChoices(
                ConsentSetHelper.h(consentRepository.b()),
                ConsentSetHelper.d(consentRepository.b())
            ),
            enabledLegitimatePurposes = ConsentChoices(
                ConsentSetHelper.f(consentRepository.b()),
                ConsentSetHelper.b(consentRepository.b())
            ),
            enabledConsentVendors = ConsentChoices(
                ConsentSetHelper.i(consentRepository.b()),
                ConsentSetHelper.e(consentRepository.b())
            ),
            enabledLegitimateVendors = ConsentChoices(
                ConsentSetHelper.g(consentRepository.b()),
                ConsentSetHelper.c(consentRepository.b())
            ),
            consentString = consentRepository.a(),
            consentSource = consentRepository.j()
        )

        // Set up observer if we want to automatically show UI
        if (currentActivity != null) {
            // The observer is added before the sync starts, so a blocking sync cannot finish
            // before it is listening.
            setupUIOnSyncDone(currentActivity)
        }

        if (blocking) {
            syncRepository.a(syncRequest)
        } else {
            syncRepository.b(syncRequest)
        }
        return true
    }

    /**
     * Sync only when the SDK is ready.
     */
    fun syncIfRequired(currentActivity: FragmentActivity? = null) {
        // Before the SDK is ready this does nothing. The initial blocking sync in initialization
        // covers that case.
        if (ready()) {
            sync(false, currentActivity)
        }
    }

    fun updateSelectedLanguage(languageCode: String) {
        readyOrThrow()

        // The language change runs off the caller thread. Its result is reported only through
        // LanguageUpdatedEvent or LanguageUpdateFailedEvent.
        TaskExecutor.a {
            updateLanguageOnExecutor(languageCode)
        }
    }

    /**
     * Perform checks about the current organization user ID, invalidate
     * the current user consent status if necessary.
     * Returns true if the organization user ID has changed.
     */
    private fun handleOrganizationUserChange(): Boolean {
        // Retrieve the current organization user ID
        val currentOrganizationUserId = organizationUserRepository.a()?.id

        // Retrieve the previous organization user ID from consent information
        val lastSyncedOrganizationUserId = consentRepository.b().lastSyncedUserId

        // Determine whether the organization user ID has changed
        // If it has changed, the current user consent status is now invalid
        val organizationUserIdHasChanged = lastSyncedOrganizationUserId != currentOrganizationUserId

        // If the organization user ID has changed, reset the user to drop consent information
        if (lastSyncedOrganizationUserId != null &&
            organizationUserIdHasChanged &&
            !currentOrganizationUserId.isNullOrBlank()
        ) {
            // reset() takes initializationEventLock. When sync runs from initializeOnExecutor that
            // lock is already held by the same thread, which JVM monitors allow.
            reset()
        }

        return organizationUserIdHasChanged
    }

    /**
     * Each callback from PageViewTracker forwards to apiEventsRepository.f().
     */
    private fun preparePageViewEvent(context: Application) {
        PageViewTracker.a(context, object : PageViewTracker.PageViewCallback {
            override fun a() {
                apiEventsRepository.f()
            }
        })
    }

    private fun setupUIOnSyncDone(currentActivity: FragmentActivity) {
        addEventListener(object : EventListener() {
            override fun syncDone(event: SyncDoneEvent) {
                // The listener removes itself on the first sync outcome, so the UI is set up at
                // most once per call. A sync error removes it without touching the UI.
                removeEventListener(this)
                setupUI(currentActivity)
            }

            override fun syncError(event: SyncErrorEvent) {
                removeEventListener(this)
            }
        })
    }

    // Ensure that the SDK has been initialized before resetting it
    private fun resetComponents() {
        readyOrThrow()
        consentRepository.p()
        userChoicesInfoProvider.j()
        userRepository.e()
        uiStateRepository.a(false)
        // The pending request is cleared here, so a reset applied at initialization is not
        // repeated.
        requestResetAtInitialize = false
    }

    /**
     * Check if the SDK is ready to be used.
     * @return true if the SDK has already been initialized, false otherwise
     */
    fun ready(): Boolean {
        return isReady
    }

    /**
     * Remove a SDK event listener.
     * It will stop receiving the events from the SDK.
     * @param listener the event listener
     */
    fun removeEventListener(listener: DidomiEventListener) {
        eventsRepository.b(listener)
    }

    /**
     * If the SDK has already failed to initialize, the callback is executed synchronously.
     * @param callback callback to execute if an error occurs during initialization
     */
    fun onError(callback: DidomiCallable) {
        // Same locking as onReady. The callback runs at once only when a failure is recorded and
        // no new initialization is running. Otherwise it is queued as a listener for the next
        // ErrorEvent.
        val shouldCallNow = synchronized(initializationEventLock) {
            if (isInitializeInProgress || !isError) {
                // Register the callback until an initialization fails
                eventsRepository.a(ErrorCallbackListener(callback))
                false
            } else {
                true
            }
        }
        if (shouldCallNow) {
            callback.call()
        }
    }

    /**
     * If the SDK is already ready, the callback is executed synchronously.
     * @param callback callback to execute when the SDK is ready
     */
    fun onReady(callback: DidomiCallable) {
        // The check and the registration share one lock with the block that sends ReadyEvent. So a
        // callback either is registered before that event is sent, or sees the SDK ready and runs
        // right away. It is never missed and never run twice by one call.
        val shouldCallNow = synchronized(initializationEventLock) {
            // While an initialization is running the callback is queued even if a previous run
            // left isReady true. It then fires on the ReadyEvent of the current run.
            if (isInitializeInProgress || !ready()) {
                // Either the SDK is not ready yet because
                // its initialization is in progress,
                // or it is not ready yet because no
                // initialization started.
                // In both cases, register the callback for now.
                eventsRepository.a(ReadyCallbackListener(callback))
                false
            } else {
                true
            }
        }
        if (shouldCallNow) {
            callback.call()
        }
    }

    /**
     * Make sure the SDK is initialized and ready, otherwise throws an exception.
     */
    fun readyOrThrow() {
        // Every public getter and most actions go through this check, so they throw
        // DidomiNotReadyException until initialization succeeds.
        if (!ready()) {
            throw DidomiNotReadyException()
        }
    }

    /**
     * Dependency injection component.
     */
    internal fun getComponent(): InjectionComponent {
        // The component is returned even when the SDK is not ready. Before the first
        // initialization it may not be built yet.
        if (ready().not()) {
            Log.e("Injection Component requested while Didomi is not initialized!")
        }

        // Return component whether or not Didomi is ready
        // It is up to caller to check if the SDK is ready when needed
        return componentProvider.a()
    }

    private fun updateLanguageOnExecutor(languageCode: String) {
        val result = languagesHelper.e(languageCode)
        val event: Event = when (result) {
            LanguageUpdateResult.InvalidCode -> {
                LanguageUpdateFailedEvent("Language code $languageCode is not valid")
            }

            LanguageUpdateResult.NotEnabled -> {
                LanguageUpdateFailedEvent("Language code $languageCode is not enabled in the SDK")
            }

            LanguageUpdateResult.Success -> {
                // The purpose translations and vendors are refreshed only on success, before the
                // event is sent, so listeners see updated texts.
                purposesTranslationsRepository.b()
                vendorRepository.v()
                LanguageUpdatedEvent(languagesHelper.f())
            }
        }
        eventsRepository.c(event)
    }

    @Keep
    companion object {
        const val VIEW_PURPOSES = "purposes"
        const val VIEW_VENDORS = "vendors"
        const val VIEW_SPI = "spi"

        private var currentInstance: Didomi? = null

        /**
         * Get the unique instance of the Didomi SDK.
         */
        @JvmStatic
        val instance: Didomi
            get() {
                // The instance is created on first access. After clearInstance the next access
                // builds a new one with every flag false and no injected fields.
                if (currentInstance == null) {
                    currentInstance = Didomi()
                }
                return currentInstance as Didomi
            }

        @JvmStatic
        fun clearInstance() {
            currentInstance = null
        }

        private fun initializeOnExecutor(
            params: DidomiInitializeParameters,
            Didomi: Didomi,
            context: Application
        ) {
            try {
                // Check parameters and prepare components
                ParametersValidator.a(params)
                // The component must be built before it injects this instance on the next line.
                // Every lateinit field stays unset until that injection, so the steps after it
                // depend on this order.
                Didomi.componentProvider.a(
                    context.applicationContext,
                    Didomi.eventsRepository,
                    Didomi.userAgentRepository,
                    Didomi.organizationUserRepository,
                    Didomi.localPropertiesRepository,
                    params
                )
                Didomi.componentProvider.a().a(Didomi)
                // This is the first use of an injected field, so it can only run after the
                // injection above.
                Didomi.userChoicesInfoProvider.j()
                Logger.a("SDK configuration loaded")
                Didomi.iabStorageRepository.a(
                    Didomi.configurationRepository,
                    Didomi.sharedPreferences
                )
                Logger.a("Consent parameters initialized")
            } catch (ex: Exception) {
                Log.e("Unable to initialize the SDK", ex)
                Logger.a("SDK encountered an error")
                // The run is over either way. If a previous initialization already made the SDK
                // ready, it stays ready: isError is left false and no ErrorEvent is sent.
                synchronized(Didomi.initializationEventLock) {
                    Didomi.isInitializeInProgress = false
                    if (!Didomi.ready()) {
                        Didomi.isError = true
                        // Send error event
                        Didomi.eventsRepository.c(ErrorEvent(ex.message))
                    }
                }
                // Returning here skips the ready block entirely, so isReady is not set by a failed
                // run.
                return
            }

            // Send ready event
            synchronized(Didomi.initializationEventLock) {
                // The ready flag is set before anything else in this block because the steps that
                // follow call readyOrThrow, directly or through isConsentRequired, resetComponents
                // and sync, and would throw DidomiNotReadyException if it were still false.
                Didomi.isReady = true
                Didomi.isInitializeInProgress = false

                // A failure past this point is only logged. The SDK stays ready, isError stays
                // false and no ErrorEvent is sent.
                try {
                    Didomi.iabStorageRepository.a(
                        Didomi.sharedPreferences,
                        Didomi.isConsentRequired
                    )

                    // A reset requested through reset() before the SDK was ready is applied here.
                    // It must come after isReady is set, because resetComponents calls
                    // readyOrThrow first.
                    if (Didomi.requestResetAtInitialize) {
                        Didomi.resetComponents()
                    }

                    // Embed sync inside the synchronized block to make
                    // sure we call sync prior to sending Ready event.
                    Didomi.sync(true)
                    // ReadyEvent is sent only after the blocking sync has returned, and while the
                    // lock is held, so onReady callers cannot slip in between.
                    Didomi.eventsRepository.c(ReadyEvent())
                    Logger.a("SDK is ready!")
                    // Page view tracking is registered only after ReadyEvent has been sent.
                    Didomi.preparePageViewEvent(context)
                } catch (ex: Exception) {
                    Log.e("Unable to initialize the SDK", ex)
                    Logger.a("SDK encountered an error")
                }
            }
        }
    }
}
