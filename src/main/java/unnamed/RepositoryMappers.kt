/*
 * Turns REST transfer objects into domain models, each mapper being an RxJava Function so it can
 * be handed to a stream's map step. Almost all mappers are stateless singletons;
 * InterstitialAdsMapper carries the title id it stamps onto ads. All issue-list shapes go through
 * toIssueInfo, so issue parsing rules live in one place. Episode conversion is shared through
 * PodcastEpisodeMapper by the list mapper and the start-page mapper. Calls that return no body map
 * to a new EmptyResponse.
 */
package unnamed

import io.reactivex.functions.Function
import org.joda.time.DateTime
import org.joda.time.LocalDate
import se.synenia.prenly.domain.model.Article
import se.synenia.prenly.domain.model.ArticleAudio
import se.synenia.prenly.domain.model.FavoriteTransferList
import se.synenia.prenly.domain.model.InterstitialAd
import se.synenia.prenly.domain.model.Issue
import se.synenia.prenly.domain.model.IssueCollectionResult
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.IssueInfo
import se.synenia.prenly.domain.model.Media
import se.synenia.prenly.domain.model.IssueMetaData
import se.synenia.prenly.domain.model.Podcast
import se.synenia.prenly.domain.model.PodcastEpisode
import se.synenia.prenly.domain.model.PodcastEpisodeAudio
import se.synenia.prenly.domain.model.PodcastStartPageEpisode
import se.synenia.prenly.domain.model.Title
import se.synenia.prenly.domain.model.TitleInterstitialAd
import se.synenia.prenly.domain.model.TransferredFavorites
import se.synenia.prenly.domain.model.archive.ArchiveSearchResult
import se.synenia.prenly.domain.model.startpage.ArticlesComponentData
import se.synenia.prenly.domain.response.EmptyResponse
import se.synenia.prenlyapi.api.model.ArchiveSearchResultTO
import se.synenia.prenlyapi.api.model.AvailableTitlesListResponseTO
import se.synenia.prenlyapi.api.model.InterstitialAdsResponseTO
import se.synenia.prenlyapi.api.model.IssueListTO
import se.synenia.prenlyapi.api.model.IssueMetaDataResponseTO
import se.synenia.prenlyapi.api.model.IssueTO
import se.synenia.prenlyapi.api.model.PodcastEpisodeAudioTO
import se.synenia.prenlyapi.api.model.PodcastEpisodeTO
import se.synenia.prenlyapi.api.model.PodcastStartPageEpisodeResultTO
import se.synenia.prenlyapi.api.model.PodcastTO
import se.synenia.prenlyapi.api.model.TitleTransferListTO
import se.synenia.prenlyapi.api.model.TransferredFavoritesTO
import se.synenia.prenlyapi.api.model.audio.ArticleAudioTO
import se.synenia.prenlyapi.api.model.startpage.StartPageArticleDataTO

// The repository's mappers from the REST answers (TOs) to the domain model.

/** A call that completed without a body. */
open class EmptyResponseMapper : Function<Unit, EmptyResponse> {
    /**
     * The Unit argument carries nothing and is ignored; each call yields a new EmptyResponse.
     */
    override fun apply(done: Unit) = EmptyResponse()
}

object FavoritesMappers {
    /**
     * A plain instance rather than a named subclass like the mappers below, but it behaves
     * identically.
     */
    val addFavorites = EmptyResponseMapper()
}

/**
 * The subclasses add no behaviour; they only give each call its own named mapper object.
 */
object RemoveFavoritesMapper : EmptyResponseMapper()

object CheckAccessMapper : EmptyResponseMapper()

object LogoutMapper : EmptyResponseMapper()

/**
 * Dates are parsed only when present. publicationDate is parsed as a date without time (for
 * example "2025-06-04"), lastModified as a full timestamp. A malformed string makes Joda throw,
 * which fails the mapping of the whole list. A thumbnail is built only when it has an id, and a
 * missing content type becomes an empty string.
 */
private fun toIssueInfo(issue: IssueTO) = IssueInfo(
    Issue(
        _titleId = issue.titleId,
        uid = issue.uid,
        name = issue.name,
        publicationDate = issue.publicationDate?.let(LocalDate::parse),
        lastModified = issue.lastModified?.let(DateTime::parse),
        thumbnail = issue.thumbnail?.id?.let { Media(it, issue.thumbnail.contentType.orEmpty()) },
    )
)

/**
 * Open so the named objects below can reuse it. An empty issues list maps to an empty list.
 */
open class IssueListMapper : Function<IssueListTO, List<IssueInfo>> {
    override fun apply(list: IssueListTO) = list.issues.map(::toIssueInfo)
}

/**
 * Carousel, historical, plain and latest issues all share this mapping; only the object differs.
 */
object CarouselIssuesMapper : IssueListMapper()

object HistoricalIssuesMapper : IssueListMapper()

object IssuesMapper : IssueListMapper()

object LatestIssuesMapper : IssueListMapper()

/**
 * Same per-issue mapping, wrapped in IssueCollectionResult instead of a bare list.
 */
object IssueCollectionMapper : Function<IssueListTO, IssueCollectionResult> {
    override fun apply(list: IssueListTO) = IssueCollectionResult(list.issues.map(::toIssueInfo))
}

/**
 * Archive search results reuse the same per-issue mapping on result.issues.
 */
object ArchiveItemsMapper : Function<ArchiveSearchResultTO, ArchiveSearchResult> {
    override fun apply(result: ArchiveSearchResultTO) = ArchiveSearchResult(result.issues.map(::toIssueInfo))
}

object IssueMetadataMapper : Function<IssueMetaDataResponseTO, IssueMetaData> {
    /**
     * Only the issue's title id and uid are read, to form its identifier.
     */
    override fun apply(response: IssueMetaDataResponseTO) =
        IssueMetaData(IssueIdentifier(response.issue.titleId, response.issue.uid))
}

/** The ads of one title, each tagged with that title's id. */
class InterstitialAdsMapper(private val titleId: Int) : Function<InterstitialAdsResponseTO, TitleInterstitialAd> {
    /**
     * The constructor's titleId goes both on the wrapper and on every ad, so one mapper must be
     * made per title.
     */
    override fun apply(response: InterstitialAdsResponseTO) = TitleInterstitialAd(
        titleId,
        response.ads.map { InterstitialAd(it.id, it.name, it.pages, it.parts, titleId, it.scriptPortrait, it.scriptLandscape) },
    )
}

object TitlesMapper : Function<AvailableTitlesListResponseTO, List<Title>> {
    /**
     * Copies field by field, keeping the server's order. The TO's locale becomes localeIdentifier,
     * and sortOrder is copied but not applied.
     */
    override fun apply(response: AvailableTitlesListResponseTO) = response.titles.map {
        Title(
            id = it.id,
            name = it.name,
            localeIdentifier = it.locale,
            type = it.type,
            slug = it.slug,
            description = it.description,
            sortOrder = it.sortOrder,
            isUserPreferredOption = it.isUserPreferredOption,
        )
    }
}

object TitleTransferListMapper : Function<TitleTransferListTO, FavoriteTransferList> {
    override fun apply(list: TitleTransferListTO) = FavoriteTransferList(list.titleIds)
}

object TransferFavoritesMapper : Function<TransferredFavoritesTO, TransferredFavorites> {
    override fun apply(favorites: TransferredFavoritesTO) = TransferredFavorites(favorites.titleIds)
}

object PodcastMappers {
    /**
     * A Function lambda held in an object rather than an object implementing Function. Only slug,
     * name and description are kept.
     */
    val podcast = Function<PodcastTO, Podcast> { Podcast(it.slug, it.name, it.description) }
}

object PodcastsMappers {
    /**
     * Applies the same three-field conversion as the single-podcast mapper to each element.
     */
    val podcasts = Function<List<PodcastTO>, List<Podcast>> { podcasts -> podcasts.map { Podcast(it.slug, it.name, it.description) } }
}

object PodcastEpisodeMapper : Function<PodcastEpisodeTO, PodcastEpisode> {
    override fun apply(episode: PodcastEpisodeTO) = PodcastEpisode(episode.slug, episode.name, episode.published, episode.description)
}

object EpisodesMappers {
    /**
     * Delegates each element to PodcastEpisodeMapper, so single and list conversion stay the same.
     */
    val episodes = Function<List<PodcastEpisodeTO>, List<PodcastEpisode>> { episodes -> episodes.map(PodcastEpisodeMapper::apply) }
}

object PodcastEpisodeAudioMapper : Function<PodcastEpisodeAudioTO, PodcastEpisodeAudio> {
    override fun apply(audio: PodcastEpisodeAudioTO) = PodcastEpisodeAudio(audio.audioUrl)
}

object AudioMappers {
    val articleAudio = Function<ArticleAudioTO, ArticleAudio> { ArticleAudio(it.audioUrl) }
}

object StartPageArticlesMapper : Function<StartPageArticleDataTO, ArticlesComponentData> {
    /**
     * Each article keeps its id, name and title; the id goes to the _id parameter.
     */
    override fun apply(data: StartPageArticleDataTO) =
        ArticlesComponentData(data.articles.map { Article(_id = it.id, name = it.name, title = it.title) })
}

object StartPagePodcastEpisodesMapper : Function<PodcastStartPageEpisodeResultTO, List<PodcastStartPageEpisode>> {
    /**
     * Each entry is passed to PodcastEpisodeMapper, so its type must be a PodcastEpisodeTO. It is
     * then paired with its podcast's slug.
     */
    override fun apply(result: PodcastStartPageEpisodeResultTO) =
        result.episodes.map { PodcastStartPageEpisode(it.podcastSlug, PodcastEpisodeMapper.apply(it)) }
}
