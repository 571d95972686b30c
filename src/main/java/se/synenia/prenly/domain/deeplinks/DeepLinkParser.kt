package se.synenia.prenly.domain.deeplinks

import android.net.Uri
import io.reactivex.Single
import se.synenia.prenly.domain.model.Destination
import se.synenia.prenly.domain.model.IssueIdentifier

/**
 * Turns a deep link into the [Destination] it names.
 *
 * The link is read as a path; with a web scheme (http, https) the path is the URI's path, with any
 * other scheme (the app's own, e.g. `prenly://`) the host is the first path segment, so
 * `prenly://titles/12` and `https://example.com/titles/12` are the same link. Segments are
 * compared case-insensitively; a trailing slash is ignored.
 *
 * | link | destination |
 * |---|---|
 * | `home` (or nothing) | [Destination.Home] |
 * | `titles` | [Destination.Titles] |
 * | `my-content` | [Destination.MyContent] |
 * | `search` | [Destination.Search] |
 * | `podcasts` | [Destination.Podcast] |
 * | `settings` | [Destination.Settings] |
 * | `section-page` | [Destination.SectionPage] |
 * | `choose-title` | [Destination.ChooseTitle] |
 * | `titles/{titleId}` | [Destination.Title] |
 * | `titles/{titleId}/latest` | [Destination.LatestPublication] |
 * | `titles/{titleId}/issues/{issueId}` | [Destination.Publication] |
 * | `titles/{titleId}/issues/{issueId}/overview` | [Destination.ReplicaOverview] |
 * | `titles/{titleId}/issues/{issueId}/collective-work` | [Destination.CollectiveWork] |
 * | `titles/{titleId}/issues/{issueId}/spreads/{spreadNumber}[?pages=2,3]` | [Destination.ReplicaSpread] |
 * | `titles/{titleId}/issues/{issueId}/articles/{articleId}` | [Destination.Article] |
 * | `podcasts/{channelSlug}` | [Destination.PodcastChannel] |
 * | `podcasts/{channelSlug}/{episodeSlug}` | [Destination.PodcastChannelEpisode] |
 *
 * Anything else, including a number that does not parse, is [Destination.Unknown].
 */
class DeepLinkParser {

    /**
     * Parsing waits for subscription and runs on the subscriber's scheduler; anything thrown
     * becomes an error.
     */
    fun parse(uri: Uri): Single<Destination> = Single.fromCallable { destinationOf(uri) }

    private fun destinationOf(uri: Uri): Destination {
        // The scheme is compared ignoring case. A null scheme counts as the app's own, so the host
        // becomes the first segment.
        val path = if (uri.scheme.equals("http", true) || uri.scheme.equals("https", true)) {
            uri.pathSegments
        } else {
            listOfNotNull(uri.host) + uri.pathSegments
        }.filter { it.isNotEmpty() }
        // The lowercased copies pick the route, while ids and slugs come from path with their case
        // kept.
        val segments = path.map { it.lowercase() }
        return when (segments.size) {
            0 -> Destination.Home
            1 -> tabOrScreen(segments[0])
            else -> when (segments[0]) {
                "titles" -> titleLink(path.drop(1), uri)
                "podcasts" -> when (path.size) {
                    2 -> Destination.PodcastChannel(path[1])
                    3 -> Destination.PodcastChannelEpisode(path[1], path[2])
                    else -> null
                }
                else -> null
            }
        } ?: Destination.Unknown
    }

    private fun tabOrScreen(segment: String): Destination? = when (segment) {
        "home" -> Destination.Home
        "titles" -> Destination.Titles
        "my-content" -> Destination.MyContent
        "search" -> Destination.Search
        "podcasts" -> Destination.Podcast
        "settings" -> Destination.Settings
        "section-page" -> Destination.SectionPage
        "choose-title" -> Destination.ChooseTitle
        else -> null
    }

    /** [path] starts at the title id. */
    private fun titleLink(path: List<String>, uri: Uri): Destination? {
        // A title id that is not a number makes the link Unknown.
        val titleId = path[0].toIntOrNull() ?: return null
        if (path.size == 1) return Destination.Title(titleId)
        if (path.size == 2) return if (path[1].equals("latest", true)) Destination.LatestPublication(titleId) else null
        // Three or more segments after the id need "issues" second, as in titles/12/issues/abc.
        if (!path[1].equals("issues", true)) return null
        // The issue id is kept as text, case included.
        val issue = IssueIdentifier(titleId, path[2])
        return when (path.size) {
            3 -> Destination.Publication(issue)
            4 -> when (path[3].lowercase()) {
                "overview" -> Destination.ReplicaOverview(issue)
                "collective-work" -> Destination.CollectiveWork(issue)
                else -> null
            }
            5 -> {
                // Spread and article numbers must be integers, so titles/12/issues/a/spreads/x is
                // Unknown.
                val number = path[4].toIntOrNull() ?: return null
                when (path[3].lowercase()) {
                    "spreads" -> {
                        // One bad page makes the whole link Unknown, and that includes an empty
                        // "pages=". Spaces are trimmed, so "?pages=2, 3" gives [2, 3]. With no
                        // pages parameter the list is empty.
                        val pages = uri.getQueryParameter("pages")?.split(",")?.map { it.trim().toIntOrNull() ?: return null }
                        Destination.ReplicaSpread(issue, number, pages ?: emptyList())
                    }
                    "articles" -> Destination.Article(issue, number)
                    else -> null
                }
            }
            else -> null
        }
    }
}
