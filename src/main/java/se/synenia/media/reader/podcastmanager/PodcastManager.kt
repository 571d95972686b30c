package se.synenia.media.reader.podcastmanager

import io.reactivex.Observable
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
}
