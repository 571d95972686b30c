/*
 * Holds favorite title ids. The list starts empty, and because NON_EMPTY drops empty lists, a
 * FavoritesTO with no ids is written as {}.
 */
package se.synenia.prenlyapi.api.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
class FavoritesTO : Serializable {

    @JsonProperty("title_ids")
    var titleIds: List<Int> = emptyList()
}
