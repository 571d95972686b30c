/* Stand-in for the consent SDK's internals (io.didomi.sdk is not served here): the organization user's identity. */
package io.didomi.sdk.user

import io.didomi.sdk.UserAuthParams

class UserAuthWithoutParams(override val id: String) : UserAuthParams

class UserAuthWithHashParams(
    override val id: String,
    val algorithm: String,
    val sid: String,
    val digest: String,
    val salt: String?,
) : UserAuthParams
