package unnamed

import android.graphics.Bitmap
import io.reactivex.Single
import se.synenia.prenly.domain.model.ArticleAudio

/**
 * Where the player gets an article's audio and a title's images; both answer on the main thread.
 */
interface ArticleAudioDetailsProvider {
    /** The article's audio file, delivered on the main thread. */
    fun getArticleAudioDetails(issueId: String, articleId: Int): Single<ArticleAudio>

    /** Loads the title's image [mediaId]; [onLoaded] gets its URL and the bitmap on the main thread. */
    fun fetchThumbnail(titleId: Int, mediaId: String, onLoaded: (String, Bitmap?) -> Unit)
}
