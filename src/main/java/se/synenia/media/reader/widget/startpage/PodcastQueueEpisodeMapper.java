/*
 * QueueReducer applies this to every episode, so only the item with the queued slug changes.
 */
package se.synenia.media.reader.widget.startpage;

/** Mapper of PodcastStartPageViewModel.queueEpisode: the queued episode is marked queued. */
public final class PodcastQueueEpisodeMapper {
    private PodcastQueueEpisodeMapper() {
    }

    public static PodcastEpisodeItem onEpisodeQueued(PodcastEpisodeItem episode, String queuedEpisodeSlug) {
        // An item that is already queued is returned as is.
        if (episode.isQueued() || !episode.getEpisodeSlug().equals(queuedEpisodeSlug)) {
            return episode;
        }
        return episode.copy(episode.getPodcastSlug(), episode.getEpisodeSlug(), episode.getEpisodeName(), episode.isPlaying(), true);
    }
}
