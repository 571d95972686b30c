package unnamed

// What ServiceFactory 0 to 4 return: objects without members.
object EmptyHolder

object ZeroHolder

object StatisticsHolder

object ArticleHolder

object TitleHolder

/** The base class ServiceFactory 5 registers a default deserializer for (SerializerEntry 13). */
abstract class PolymorphicBase
