package se.synenia.prenly.domain.model.startpage

import kotlinx.serialization.Serializable
import unnamed.AnySerializer

/**
 * The component params are kept as the loose JSON values they came with.
 */
@Serializable
data class ComponentHolder(
    @JvmField val name: String?,
    @JvmField val params: Map<String, @Serializable(with = AnySerializer::class) Any?>?,
)
