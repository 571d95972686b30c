package se.synenia.media.reader.screens.replicaoverview.adapter.items

import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.InterstitialAd

/** An interstitial ad shown among an issue's pages in the overview, before page pageNumber. */
data class InterstitialAdItem(val issueIdentifier: IssueIdentifier, val pageNumber: Int, val ad: InterstitialAd)
