package se.synenia.media.reader.ads

import android.content.Context
import io.reactivex.Completable
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.prenly.domain.model.TitleInterstitialAd

/**
 * Keeps when each interstitial ad was last shown (SharedPreferences "ads": ad id -> epoch millis), so an ad is not
 * shown again too soon; entries older than [MAX_AGE_MILLIS] are dropped by [clearOldItems].
 */
class AdsManager(context: Context) {
    private val shownAds = context.getSharedPreferences("ads", Context.MODE_PRIVATE)

    fun clearOldItems(): Completable =
        Completable.fromAction {
            val oldest = System.currentTimeMillis() - MAX_AGE_MILLIS
            val editor = shownAds.edit()
            // Values that are not Long count as 0 and are removed too. With a 30-day limit, an ad
            // shown 31 days ago is dropped and one shown 29 days ago stays.
            shownAds.all.filter { (it.value as? Long ?: 0L) < oldest }.keys.forEach(editor::remove)
            // apply writes asynchronously, so the Completable can complete before the removals
            // reach disk.
            editor.apply()
        }

    /** The title's interstitial ads from the server; nothing when it has none or the request fails. */
    fun interstitialAds(titleId: Int): Observable<TitleInterstitialAd> =
        RepositoryFactory.obtainRepo().requestInterstitialAds(titleId)
            .flatMap { result -> Observable.fromIterable(listOfNotNull(result.data?.takeIf { it.interstitialAds.isNotEmpty() })) }

    companion object {
        private val MAX_AGE_MILLIS = TimeUnit.DAYS.toMillis(30)
    }
}
