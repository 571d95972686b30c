package unnamed

// What ServiceFactory 0 to 4 return; the first commit does not say more about them.
object EmptyHolder

object ZeroHolder

object StatisticsHolder

object ArticleHolder

object TitleHolder

/** The base class ServiceFactory 5 registers a default deserializer for (SerializerEntry 13). */
abstract class PolymorphicBase
