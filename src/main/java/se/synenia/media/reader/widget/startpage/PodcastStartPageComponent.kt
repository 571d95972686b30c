/*
 * The views are built once in init, where the view model starts observing the player and loading
 * episodes. Every state from the container's stateFlow is then collected on the main thread and
 * drawn by render. destroy cancels that collection and clears the view model.
 */
package se.synenia.media.reader.widget.startpage

import org.koin.java.KoinJavaComponent
import android.content.Context
import android.view.View
import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import se.synenia.media.reader.R
import se.synenia.prenly.domain.model.startpage.PodcastStartPageComponentParams

/**
 * A header, a description and the part's podcast episodes, one line each. A tap plays the episode,
 * or pauses it while it plays; a long tap queues it.
 */
class PodcastStartPageComponent(
    context: Context,
    componentId: Int,
    params: PodcastStartPageComponentParams,
    private val viewModel: PodcastStartPageViewModel = KoinJavaComponent.get(PodcastStartPageViewModel::class.java),
) : StartPageComponentWithHeader(context) {

    private val description = TextView(context)
    private val episodesView = android.widget.LinearLayout(context).apply { orientation = VERTICAL }
    /**
     * Main dispatcher, because render touches views. The scope's own Job lets destroy cancel just
     * this collection.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main)

    init {
        setHeaderText(params.header)
        description.text = params.description
        description.visibility = if (params.description.isNullOrEmpty()) View.GONE else View.VISIBLE
        parseColor(params.backgroundColor)?.let(::setBackgroundColor)
        parseColor(params.headerTextColor)?.let(headerView::setTextColor)
        addView(description)
        addView(episodesView)
        viewModel.startObservingAudioState()
        viewModel.loadEpisodes(componentId)
        scope.launch { viewModel.container.stateFlow.collect(::render) }
    }

    private fun render(state: PodcastStartPageViewModel.State) {
        // Each state rebuilds every line, so the failure line appears above any episodes the state
        // still holds.
        episodesView.removeAllViews()
        if (state.failed) {
            episodesView.addView(TextView(context).apply { setText(R.string.start_page_component_failed) })
        }
        val onClick = PodcastActionInvoker(this, 1)
        for (item in state.episodes) {
            episodesView.addView(TextView(context).apply {
                text = context.getString(
                    if (item.isPlaying) R.string.start_page_episode_playing else R.string.start_page_episode,
                    item.episodeName,
                ) + if (item.isQueued) context.getString(R.string.start_page_episode_queued) else ""
                setPadding(0, dp(6), 0, dp(6))
                // The item is the one captured in this render, and its isPlaying value decides
                // between play and pause.
                setOnClickListener { onClick.invoke(item) }
                // Returning true consumes the long press, so no click follows it.
                setOnLongClickListener { viewModel.queueEpisode(item); true }
            })
        }
    }

    override fun destroy() {
        // Collection stops before the view model's subscriptions are disposed.
        scope.cancel()
        viewModel.clear()
    }

    companion object {
        /** Returns Unit, the value of the function object it is called through. */
        @JvmStatic
        fun onEpisodeClicked(component: PodcastStartPageComponent, item: PodcastEpisodeItem): Any {
            // Pausing clears playingEpisode only if it names this item. Playing resets
            // playbackStarted until the player reports the episode.
            if (item.isPlaying) component.viewModel.pauseEpisode(item) else component.viewModel.playEpisode(item)
            return Unit
        }
    }
}
