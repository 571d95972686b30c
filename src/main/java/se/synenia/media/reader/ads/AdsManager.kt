package se.synenia.media.reader.ads

import android.content.Context
import io.reactivex.Completable
import java.util.concurrent.TimeUnit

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
            shownAds.all.filter { (it.value as? Long ?: 0L) < oldest }.keys.forEach(editor::remove)
            editor.apply()
        }

    companion object {
        private val MAX_AGE_MILLIS = TimeUnit.DAYS.toMillis(30)
    }
}
