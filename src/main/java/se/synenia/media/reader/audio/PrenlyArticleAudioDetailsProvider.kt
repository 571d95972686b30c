/*
 * Supplies article audio details and thumbnails. Details come from the Koin-injected repository as
 * a Single delivered on the main thread. Thumbnails are downloaded from the title's media base URL
 * on the IO scheduler, and the result is delivered on the main thread.
 */
package se.synenia.media.reader.audio

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.URL
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.synenia.media.reader.utils.PrenlyMediaUtils
import se.synenia.prenly.domain.model.ArticleAudio
import se.synenia.prenly.domain.model.Repository
import unnamed.ArticleAudioDetailsProvider
import unnamed.ErrorLogger

/** Article audio from the repository, thumbnails from the title's media. */
class PrenlyArticleAudioDetailsProvider : ArticleAudioDetailsProvider, KoinComponent {
    /**
     * Resolved from Koin on first use.
     */
    private val repository: Repository by inject()

    /**
     * Takes only the first emission. A result without data fails with that result's error, and a
     * stream that ends without emitting fails with NoSuchElementException.
     */
    override fun getArticleAudioDetails(issueId: String, articleId: Int): Single<ArticleAudio> =
        repository.getArticleAudio(issueId, articleId)
            .firstOrError()
            .map { result -> result.data ?: throw result.error }
            .observeOn(AndroidSchedulers.mainThread())

    override fun fetchThumbnail(titleId: Int, mediaId: String, onLoaded: (String, Bitmap?) -> Unit) {
        // The URL is the title's media base URL followed by the media id. The same string is
        // passed back to onLoaded, so callers can match a bitmap to its request.
        val url = PrenlyMediaUtils.getPrenlyMediaBaseUrl(titleId) + mediaId
        // A failed download, or data that decodes to no image (a null that RxJava turns into an
        // error), is only logged; onLoaded is not called then.
        Single.fromCallable { URL(url).openStream().use(BitmapFactory::decodeStream) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onLoaded(url, it) }, ErrorLogger::logError)
    }
}
