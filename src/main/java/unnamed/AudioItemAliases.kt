package unnamed

/** The player view model's names for the two kinds of audio item. */
typealias PrenlyAudioItem = ArticleAudioItem
/**
 * Both are plain aliases, so values pass between the names without conversion.
 */
typealias UrlAudioItem = PodcastAudioItem
