package unnamed

import se.synenia.prenly.domain.model.AppConfig
import se.synenia.prenlyapi.api.ContextTokenInfo
import se.synenia.prenlyapi.api.PrenlyApiConfiguration

/**
 * The API configuration for the variant's server and, once fetched, the app configuration's
 * context-token set-up (its own URL, else the server's).
 */
class AppConfigApiConfiguration(baseUrlProvider: AppVariantConfig, appConfig: AppConfig?) : PrenlyApiConfiguration {
    override val baseUrl: String = baseUrlProvider.apiBaseUrl
    /**
     * With no app config, or no context-token set-up in it, context tokens are off and the base
     * URL is used.
     */
    override val contextTokenInfo: ContextTokenInfo =
        ContextTokenInfo(appConfig?.contextToken?.enabled ?: false, appConfig?.contextToken?.apiUrl ?: baseUrl)
}
