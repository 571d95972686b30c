package se.synenia.prenlyapi.api.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The favorites the account holds from before that can be moved into its favorites.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class TitleTransferListTO(
    @JsonProperty("title_ids") val titleIds: List<Int>,
)
