package unnamed

/** A no-argument Kotlin function (the episode screen's default callback); an interface so Java can implement it. */
fun interface NoArgLambdaFunction : () -> Any?
