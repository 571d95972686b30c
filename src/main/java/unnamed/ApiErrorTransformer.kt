package unnamed

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.SingleOperator
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import java.io.IOException
import retrofit2.HttpException
import se.synenia.media.reader.utils.ReaderAnalyticsProvider
import se.synenia.prenly.domain.model.net.ApiEmptyResponse
import se.synenia.prenly.domain.model.net.DataResult

/**
 * Ends a REST call in the repository's result shapes, so errors arrive as values: with
 * Single.to, an Observable of one DataResult (kind 1); with Single.lift, an ApiEmptyResponse
 * (kind 0). On the way an HTTP 401 ends the session locally and is counted in analytics, and a
 * call that got no answer posts the no-internet event.
 */
class ApiErrorTransformer<T>(
    private val eventPublisher: EventPublisher,
    private val sessionManager: WebSessionManager,
    private val analytics: ReaderAnalyticsProvider,
    val kind: Int,
) : Function<Single<T>, Observable<DataResult<T>>>, SingleOperator<ApiEmptyResponse, T> {

    /**
     * Errors never reach the subscriber. Each one becomes a failed DataResult after the side
     * effects in handleError.
     */
    override fun apply(upstream: Single<T>): Observable<DataResult<T>> =
        upstream.map { DataResult.success(it) }
            .onErrorReturn { handleError(it); DataResult.failure(it) }
            .toObservable()

    /**
     * The success value is dropped. The observer always gets onSuccess, carrying either success or
     * the failure.
     */
    override fun apply(observer: SingleObserver<in ApiEmptyResponse>): SingleObserver<in T> =
        object : SingleObserver<T> {
            override fun onSubscribe(d: Disposable) = observer.onSubscribe(d)
            override fun onSuccess(t: T & Any) = observer.onSuccess(ApiEmptyResponse.success())
            override fun onError(e: Throwable) {
                handleError(e)
                observer.onSuccess(ApiEmptyResponse.failure(e))
            }
        }

    private fun handleError(error: Throwable) {
        // Only a 401 logs out. Other HTTP codes pass with no side effect, and since HttpException
        // is not an IOException, the two branches never both apply.
        if (error is HttpException && error.code() == 401) {
            sessionManager.logoutLocally()
            analytics.apiTokenInvalid()
        } else if (error is IOException) {
            // IOException covers failures where no response arrived, such as lost connections or
            // timeouts.
            eventPublisher.postNoInternetConnectionAutoDetermine()
        }
    }
}
