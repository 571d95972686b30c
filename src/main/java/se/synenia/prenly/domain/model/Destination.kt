package se.synenia.prenly.domain.model

/** A destination that is one of the start page's tabs. */
sealed interface TabDestination

/** A destination that is a screen opened over the start page. */
sealed interface ScreenDestination

/** A destination inside an issue's replica reader. */
sealed interface ReplicaDestination

/**
 * Where a deep link leads (see DeepLinkParser for the link forms).
 */
sealed class Destination {
    data object Home : Destination(), TabDestination

    data object Titles : Destination(), TabDestination

    data object MyContent : Destination(), TabDestination

    data object Search : Destination(), TabDestination

    data object Podcast : Destination(), TabDestination

    data object Settings : Destination(), TabDestination

    data object SectionPage : Destination(), ScreenDestination

    data object ChooseTitle : Destination(), ScreenDestination

    data class Title(val titleId: Int) : Destination(), ScreenDestination

    /**
     * Podcast links carry slugs rather than numeric ids, for both channels and episodes.
     */
    data class PodcastChannel(val channelSlug: String) : Destination(), ScreenDestination

    data class PodcastChannelEpisode(val channelSlug: String, val episodeSlug: String) : Destination(), ScreenDestination

    /** A spread of an issue; pageNumbers narrows it to pages of that spread (empty: the whole spread). */
    data class ReplicaSpread(
        val issueIdentifier: IssueIdentifier,
        val spreadNumber: Int,
        val pageNumbers: List<Int>,
    ) : Destination(), ReplicaDestination

    /**
     * articleId picks the article within the issue that issueIdentifier names.
     */
    data class Article(val issueIdentifier: IssueIdentifier, val articleId: Int) : Destination(), ReplicaDestination

    data class ReplicaOverview(val issueIdentifier: IssueIdentifier) : Destination(), ReplicaDestination

    data class CollectiveWork(val issueIdentifier: IssueIdentifier) : Destination(), ReplicaDestination

    data class Publication(val issueIdentifier: IssueIdentifier) : Destination(), ReplicaDestination

    /** The newest issue of a title, looked up when the link is followed. */
    data class LatestPublication(val titleId: Int) : Destination(), ReplicaDestination

    /**
     * Unknown implements none of the marker interfaces, so code that handles TabDestination,
     * ScreenDestination or ReplicaDestination never receives it. Check for Unknown on Destination
     * itself.
     */
    data object Unknown : Destination()
}
