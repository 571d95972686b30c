/*
 * Passes each podcast request to the repository with the same arguments and returns its Observable
 * unchanged. No caching, threading or error handling is added here, so subscribers pick schedulers
 * and read errors from the DataResult.
 */
package se.synenia.media.reader.podcastmanager

import io.reactivex.Observable
import se.synenia.prenly.domain.model.Podcast
import se.synenia.prenly.domain.model.PodcastEpisode
import se.synenia.prenly.domain.model.PodcastEpisodeAudio
import se.synenia.prenly.domain.model.PodcastStartPageEpisode
import se.synenia.prenly.domain.model.Repository
import se.synenia.prenly.domain.model.net.DataResult

/** The podcast screens' way to the repository's podcast calls. */
class PodcastManager(private val repository: Repository) {

    fun getStartPagePodcastEpisodes(componentId: Int): Observable<DataResult<List<PodcastStartPageEpisode>>> =
        repository.getStartPagePodcastEpisodes(componentId)

    fun getPodcastEpisodeAudio(podcastSlug: String, episodeSlug: String): Observable<DataResult<PodcastEpisodeAudio>> =
        repository.getPodcastEpisodeAudio(podcastSlug, episodeSlug)

    /**
     * Returns all podcasts in one call, with no paging arguments, unlike getPodcastEpisodes.
     */
    fun getPodcasts(): Observable<DataResult<List<Podcast>>> = repository.getPodcasts()

    fun getPodcast(podcastSlug: String): Observable<DataResult<Podcast>> = repository.getPodcast(podcastSlug)

    /**
     * limit and offset go to the repository as given; nothing here checks them.
     */
    fun getPodcastEpisodes(podcastSlug: String, limit: Int, offset: Int): Observable<DataResult<List<PodcastEpisode>>> =
        repository.getPodcastEpisodes(podcastSlug, limit, offset)

    fun getPodcastEpisode(podcastSlug: String, episodeSlug: String): Observable<DataResult<PodcastEpisode>> =
        repository.getPodcastEpisode(podcastSlug, episodeSlug)
}
