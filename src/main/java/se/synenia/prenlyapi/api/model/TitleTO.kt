/*
 * One title a user can pick. The JSON key uid fills id and sortorder fills sortOrder. sortOrder
 * and isUserPreferredOption are non-null primitives, while every string field may be null.
 */
package se.synenia.prenlyapi.api.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class TitleTO(
    @JsonProperty("uid") val id: Int,
    @JsonProperty("name") val name: String?,
    @JsonProperty("slug") val slug: String?,
    @JsonProperty("type") val type: String?,
    @JsonProperty("locale") val locale: String?,
    @JsonProperty("description") val description: String?,
    @JsonProperty("sortorder") val sortOrder: Int,
    @JsonProperty("is_user_preferred_option") val isUserPreferredOption: Boolean,
)
