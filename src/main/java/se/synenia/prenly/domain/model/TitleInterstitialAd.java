/*
 * Groups the interstitial ads of one title under its id, with value equality over the title id and
 * the ad list.
 */
package se.synenia.prenly.domain.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TitleInterstitialAd {
    private List<InterstitialAd> interstitialAds;
    private int titleId;

    public TitleInterstitialAd(int titleId) {
        this.titleId = titleId;
        // Starts with an empty list, so getInterstitialAds returns an empty copy rather than
        // failing.
        this.interstitialAds = new ArrayList<>();
    }

    public TitleInterstitialAd(int titleId, List<InterstitialAd> interstitialAds) {
        this.titleId = titleId;
        this.interstitialAds = interstitialAds;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TitleInterstitialAd that = (TitleInterstitialAd) o;
        // List equality is order-sensitive and compares each element with InterstitialAd.equals.
        return this.titleId == that.titleId && Objects.equals(this.interstitialAds, that.interstitialAds);
    }

    public List<InterstitialAd> getInterstitialAds() {
        // Returns a fresh copy, so adding to it does not change this object; the contained
        // InterstitialAd objects are shared, not cloned.
        return new ArrayList<>(this.interstitialAds);
    }

    public int getTitleId() {
        return this.titleId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.titleId, this.interstitialAds);
    }

    @Override
    public String toString() {
        return "TitleInterstitialAd{titleId=" + this.titleId + ", interstitialAds=" + this.interstitialAds + '}';
    }
}
