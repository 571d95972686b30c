/*
 * Settings for a title-group part. They hold optional primary and secondary component holders, two
 * required integer spacings and an optional list of group type strings, all under snake_case JSON
 * keys.
 */
package se.synenia.storage.model.startpage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TitleGroupStartPageComponentParams(
    @SerialName("primary_component")
    val primaryComponent: ComponentHolder?,
    @SerialName("secondary_component")
    val secondaryComponent: ComponentHolder?,
    @SerialName("internal_spacing")
    val internalSpacing: Int,
    @SerialName("external_spacing")
    val externalSpacing: Int,
    @SerialName("group_types")
    val groupTypes: List<String>?,
)
