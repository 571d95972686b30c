package se.synenia.prenly.domain.model.startpage.banner

import kotlinx.serialization.Serializable

/**
 * Where a banner leads, told apart by its "type" field. An unknown type decodes as
 * BannerTargetEmpty through the default registered in the domain serializersModule.
 */
@Serializable
sealed interface BannerTarget
