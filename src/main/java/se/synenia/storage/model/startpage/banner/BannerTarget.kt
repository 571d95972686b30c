package se.synenia.storage.model.startpage.banner

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * Where a stored banner leads, told apart by its "type" field. An unknown type decodes as
 * BannerTargetGone through the default registered in storageJson.
 */
@Serializable
@JsonClassDiscriminator("type")
sealed interface BannerTarget
