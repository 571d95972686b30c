/*
 * Decodes a title-group part: inner and outer spacing, group types, and a primary and secondary
 * component whose params stay loose JSON values.
 */
package se.synenia.prenly.domain.model.startpage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both spacings are non-null Ints, so those keys must hold numbers.
 */
@Serializable
data class TitleGroupStartPageComponentParams(
    @SerialName("internal_spacing")
    val internalSpacing: Int,
    @SerialName("external_spacing")
    val externalSpacing: Int,
    @SerialName("group_types")
    val _groupTypes: List<String>?,
    @SerialName("primary_component")
    @JvmField val primaryComponent: ComponentHolder?,
    @SerialName("secondary_component")
    @JvmField val secondaryComponent: ComponentHolder?,
)
