package unnamed

/**
 * What the app variant was built with: its version code, whether it asks for consent, and the
 * content server's base URL (ending in "/").
 */
data class AppVariantConfig(
    val versionCode: Long,
    val useCmp: Boolean,
    val apiBaseUrl: String,
    /** The last path segments of the login, logout and failed-logout redirects this variant's auth server uses. */
    val authRedirectLoginPathSuffix: String = "login",
    val authRedirectLogoutPathSuffix: String = "logout",
    val authRedirectLogoutErrorPathSuffix: String = "logout_error",
)
