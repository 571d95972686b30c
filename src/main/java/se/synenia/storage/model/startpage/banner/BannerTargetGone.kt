package se.synenia.storage.model.startpage.banner

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The fallback for a banner target whose "type" this app does not know; it carries no data.
 */
@Serializable
@SerialName("gone")
object BannerTargetGone : BannerTarget
