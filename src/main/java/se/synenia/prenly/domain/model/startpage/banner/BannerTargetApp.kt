/*
 * A banner target decoded for type "app", whose data carries an app id; every key is required but
 * nullable.
 */
package se.synenia.prenly.domain.model.startpage.banner

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("app")
data class BannerTargetApp(
    @JvmField val data: BannerTargetAppData?,
) : BannerTarget

@Serializable
data class BannerTargetAppData(
    @SerialName("app_id")
    @JvmField val appId: String?,
)
