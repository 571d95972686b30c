package unnamed

/** A one-argument Kotlin function, as the callbacks that take one are typed; an interface so Java can implement it. */
fun interface LambdaFunction : (Any?) -> Any?
