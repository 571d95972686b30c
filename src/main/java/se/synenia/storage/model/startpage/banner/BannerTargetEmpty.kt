/*
 * A banner target of type "empty" that carries no data at all.
 */
package se.synenia.storage.model.startpage.banner

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("empty")
object BannerTargetEmpty : BannerTarget
