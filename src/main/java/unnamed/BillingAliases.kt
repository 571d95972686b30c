package unnamed

import com.android.billingclient.api.ProductDetails
import io.reactivex.CompletableSource
import io.reactivex.functions.BiConsumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

/** The billing helpers' names for the RxJava 2 and Play Billing types they use. */
typealias f82<T, R> = Function<T, R>
typealias is4<T> = Predicate<T>
typealias k10<T, U> = BiConsumer<T, U>
typealias zn0 = CompletableSource
typealias ix4 = ProductDetails
