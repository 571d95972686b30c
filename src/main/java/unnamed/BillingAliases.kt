package unnamed

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import io.reactivex.CompletableSource
import io.reactivex.functions.BiConsumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

/** The billing helpers' names for the RxJava 2 and Play Billing types they use. */
typealias f82<T, R> = Function<T, R>
typealias is4<T> = Predicate<T>
typealias k10<T, U> = BiConsumer<T, U>
typealias zn0 = CompletableSource
typealias wn0 = CompletableOnSubscribe
typealias nn0 = CompletableEmitter
typealias kn0 = CompletableEmitter
typealias r10 = BillingClient
typealias t10 = BillingClientStateListener
typealias z10 = BillingResult
typealias ix4 = ProductDetails
