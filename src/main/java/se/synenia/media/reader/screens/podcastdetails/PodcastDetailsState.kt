package se.synenia.media.reader.screens.podcastdetails

import se.synenia.media.reader.ui.view.ConnectedScrollVisibility

/** The podcast details screen: the channel's name and description, its episodes loaded so far and how loading goes. */
data class PodcastDetailsState(
    val name: String = "",
    val description: String = "",
    val episodes: List<PodcastEpisodeItem> = emptyList(),
    val loading: Boolean = true,
    val failed: Boolean = false,
    val loadingMore: Boolean = false,
    val allLoaded: Boolean = false,
    val scrollVisibility: ConnectedScrollVisibility = ConnectedScrollVisibility.Visible,
)
