package unnamed

/** A no-argument Kotlin function, as the callbacks that take none are typed; an interface so Java can implement it. */
fun interface LambdaSupplier : () -> Any?
