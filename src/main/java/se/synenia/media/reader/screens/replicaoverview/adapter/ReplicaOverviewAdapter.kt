package se.synenia.media.reader.screens.replicaoverview.adapter

import se.synenia.media.reader.screens.replicaoverview.adapter.items.InterstitialAdItem
import se.synenia.prenly.domain.model.InterstitialAd

class ReplicaOverviewAdapter {

    companion object {
        @JvmStatic
        fun mapInterstitialAdItem(item: InterstitialAdItem): InterstitialAd = item.ad
    }
}
