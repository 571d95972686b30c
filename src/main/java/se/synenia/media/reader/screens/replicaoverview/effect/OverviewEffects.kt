package se.synenia.media.reader.screens.replicaoverview.effect

import se.synenia.media.reader.screens.replicaoverview.adapter.items.InterstitialAdItem
import se.synenia.prenly.domain.model.IssueIdentifier

/** A picked spread: its index in its issue and the number of its first page. */
class OpenPageEffect(
    @JvmField val issueIdentifier: IssueIdentifier,
    @JvmField val spreadId: Int,
    @JvmField val pageId: Int,
)

/**
 * A data class, so two effects for one item are equal, while the other effects here compare by
 * identity.
 */
data class OpenInterstitialAdEffect(val item: InterstitialAdItem)

class ErrorMessageEffect(@JvmField val message: String)
