/* Stand-in for the consent SDK's internals (io.didomi.sdk is not served here): builds the parts and injects the facade. */
package io.didomi.sdk

import android.content.Context
import io.didomi.sdk.exceptions.DidomiNotReadyException

object ComponentProvider {
    private var component: InjectionComponent? = null

    fun a(
        context: Context,
        eventsRepository: EventsRepository,
        userAgentRepository: UserAgentRepository,
        organizationUserRepository: OrganizationUserRepository,
        localPropertiesRepository: LocalPropertiesRepository,
        parameters: DidomiInitializeParameters,
    ) {
        component = InjectionComponent(context, eventsRepository, organizationUserRepository, parameters)
    }

    fun a(): InjectionComponent = component ?: throw DidomiNotReadyException()
}

/** Every part built locally, once per initialize; the consents are kept in the app's "didomi" preferences. */
class InjectionComponent(
    context: Context,
    private val eventsRepository: EventsRepository,
    organizationUserRepository: OrganizationUserRepository,
    private val parameters: DidomiInitializeParameters,
) {
    private val preferences = context.getSharedPreferences("didomi", Context.MODE_PRIVATE)
    private val configurationRepository = ConfigurationRepository(context, parameters)
    private val languagesHelper = LanguagesHelper(configurationRepository, parameters.languageCode)
    private val vendorRepository = VendorRepository(configurationRepository)
    private val consentRepository = ConsentRepository(preferences, vendorRepository)
    private val userChoicesInfoProvider = UserChoicesInfoProvider(consentRepository)
    private val apiEventsRepository = ApiEventsRepository()
    private val uiProvider = UiProvider()
    private val uiStateRepository = UiStateRepository()
    private val contextHelper = ContextHelper(context, preferences, organizationUserRepository)
    private val purposesTranslationsRepository = PurposesTranslationsRepository(vendorRepository, languagesHelper).apply { b() }

    /** The vendors list's model, made when the vendors list is first shown. */
    private val vendorConsentViewModel = lazy {
        VendorConsentViewModel(
            apiEventsRepository, configurationRepository, eventsRepository, languagesHelper,
            ThemeProvider(configurationRepository), userChoicesInfoProvider, vendorRepository, LogoProvider(),
        )
    }
    private val navigationManager = NavigationManager(
        uiProvider, uiStateRepository, languagesHelper, consentRepository, vendorRepository, userChoicesInfoProvider, vendorConsentViewModel,
    )

    fun a(didomi: Didomi) {
        didomi.uiProvider = uiProvider
        didomi.uiStateRepository = uiStateRepository
        didomi.navigationManager = navigationManager
        didomi.languagesHelper = languagesHelper
        didomi.contextHelper = contextHelper
        didomi.countryHelper = CountryHelper(parameters.countryCode)
        didomi.configurationRepository = configurationRepository
        didomi.vendorRepository = vendorRepository
        didomi.consentRepository = consentRepository
        didomi.userRepository = UserRepository(preferences)
        didomi.userStatusRepository = UserStatusRepository(consentRepository)
        didomi.iabStorageRepository = IabStorageRepository()
        didomi.userChoicesInfoProvider = userChoicesInfoProvider
        didomi.apiEventsRepository = apiEventsRepository
        didomi.syncRepository = SyncRepository()
        didomi.sharedPreferences = preferences
        didomi.resourcesHelper = ResourcesHelper()
        didomi.didomiInitializeParameters = parameters
        didomi.connectivityHelper = ConnectivityHelper()
        didomi.remoteFilesHelper = RemoteFilesHelper()
        didomi.languageReceiver = LanguageReceiver()
        didomi.purposesTranslationsRepository = purposesTranslationsRepository
        didomi.httpRequestHelper = HttpRequestHelper()
    }
}
