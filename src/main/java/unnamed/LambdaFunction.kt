package unnamed

/** A one-argument Kotlin function, as the callbacks that take one are typed. */
typealias LambdaFunction = (Any?) -> Any?
