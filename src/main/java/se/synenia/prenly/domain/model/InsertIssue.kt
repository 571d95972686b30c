package se.synenia.prenly.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** An issue of an insert title shipped together with its parent issue. */
@Serializable
data class InsertIssue(
    @SerialName("title_id") val titleId: Int = 0,
    @SerialName("uid") val id: String? = null,
    @SerialName("thumbnail") val thumbnail: Media? = null,
) : java.io.Serializable {
    /**
     * Built anew on each access; id may be null, so issueId may be null.
     */
    val issueIdentifier: IssueIdentifier
        get() = IssueIdentifier(titleId, id)
}
