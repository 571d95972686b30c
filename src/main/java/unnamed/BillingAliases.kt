package unnamed

import io.reactivex.CompletableSource
import io.reactivex.functions.Function

/** The billing helpers' names for the RxJava 2 types they use. */
typealias f82<T, R> = Function<T, R>
/**
 * Aliases only; no wrapper or conversion is involved.
 */
typealias zn0 = CompletableSource
