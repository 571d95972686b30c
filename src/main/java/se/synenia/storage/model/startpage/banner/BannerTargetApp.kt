/*
 * A banner target that points at an app; it decodes from type "app", and its data holds an
 * optional app_id.
 */
package se.synenia.storage.model.startpage.banner

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("app")
data class BannerTargetApp(
    val data: BannerTargetAppData,
) : BannerTarget

@Serializable
data class BannerTargetAppData(
    @SerialName("app_id")
    val appId: String?,
)
