/*
 * Draws the podcast details screen in Compose from a PodcastDetailsState and two callbacks,
 * keeping no state of its own beyond the list's scroll position. Taps and scroll changes go out
 * through onAction. The top bar and list read only the state passed in, so a change shows only
 * after the owner reduces it and recomposes. detailsListItems fills a LazyListScope with the
 * header, the episode rows and the footer. onLoadMore repeats the paging guard the view model also
 * applies.
 */
package se.synenia.media.reader.screens.podcastdetails.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import se.synenia.media.reader.R
import se.synenia.media.reader.screens.podcastbrowserpage.view.podcastText
import se.synenia.media.reader.screens.podcastbrowserpage.view.podcastTitle
import se.synenia.media.reader.screens.podcastbrowserpage.view.rememberScrollVisibility
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsAction
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsArgs
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsState
import se.synenia.media.reader.screens.podcastdetails.PodcastEpisodeItem
import se.synenia.media.reader.ui.view.ConnectedScrollVisibility
import unnamed.LambdaFunction
import unnamed.LambdaSupplier
import unnamed.LayoutScope

/** The Koin parameters the details view model is made with. */
fun fromArgs(args: PodcastDetailsArgs): ParametersHolder = parametersOf(args)

/** Asks for the next page of episodes unless one is loading or all are loaded; returns Unit. */
fun onLoadMore(state: PodcastDetailsState, onAction: LambdaFunction): Any {
    // This is the same condition loadMoreEpisodes checks, so a call while a page loads, or after
    // the last page, sends nothing.
    if (!state.loadingMore && !state.allLoaded) onAction.invoke(PodcastDetailsAction.LoadMore)
    return Unit
}

/**
 * The channel (name and description) over its episodes, each with play or pause, more loaded when the end of
 * the list shows; the top bar (close and name) hides once the list is scrolled. Tablets get wider margins.
 */
@Composable
fun PodcastDetailsScreen(
    state: PodcastDetailsState,
    onAction: LambdaFunction = PodcastDetailsActionBlock(),
    onClose: LambdaSupplier = PodcastDetailsPreviewBlock(),
) {
    // 600 dp of screen width is the tablet threshold. A 411 dp phone gets layout 0 and 16 dp
    // margins; an 800 dp tablet gets layout 1 and 64 dp.
    val tablet = LocalConfiguration.current.screenWidthDp >= 600
    val layout = if (tablet) 1 else 0
    val listState = rememberLazyListState()
    val visibility = rememberScrollVisibility(listState)
    // Keyed on visibility, so the effect restarts and reports again each time
    // rememberScrollVisibility yields a new value.
    LaunchedEffect(visibility) { PodcastDetailsVisibilityBlock(layout, onAction).invoke(visibility) }
    Column(Modifier.fillMaxSize().background(Color.White).padding(horizontal = if (tablet) 64.dp else 16.dp)) {
        // The bar follows state.scrollVisibility, not the local visibility, so it hides only once
        // the reported change has come back through the state.
        if (state.scrollVisibility == ConnectedScrollVisibility.Visible) {
            Row(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
                BasicText(stringResource(R.string.podcast_close), style = podcastTitle, modifier = Modifier.clickable { onClose.invoke() })
                BasicText(state.name, style = podcastTitle, modifier = Modifier.padding(start = 16.dp))
            }
        }
        LazyColumn(state = listState) { PodcastDetailsContentBlock(state, onAction, layout).invoke(LayoutScope(this)) }
    }
}

/** The list's content: the channel's header, its episodes and the footer (loading, retry, or the load-more trigger). */
fun detailsListItems(scope: LazyListScope, state: PodcastDetailsState, onAction: LambdaFunction) {
    scope.item { DetailsHeader(state, onAction) }
    // Episode ids are the item keys, so they must be unique within the list, because LazyColumn
    // rejects a key used twice.
    scope.items(state.episodes.size, key = { state.episodes[it].id }) { EpisodeRow(state.episodes[it], onAction) }
    // There is no footer while the first load runs, after a failure, or once a short page has
    // marked everything loaded.
    if (!state.loading && !state.failed && !state.allLoaded) scope.item { LoadMoreFooter(state, onAction) }
}

@Composable
private fun DetailsHeader(state: PodcastDetailsState, onAction: LambdaFunction) {
    Column(Modifier.padding(vertical = 8.dp)) {
        // failed is checked before loading, so a failed state shows the error and Retry even if
        // loading is still set.
        when {
            state.failed -> {
                BasicText(stringResource(R.string.tab_list_error), style = podcastText)
                BasicText(stringResource(R.string.podcast_retry), style = podcastTitle,
                    modifier = Modifier.padding(vertical = 12.dp).clickable { PodcastDetailsArgsBlock(onAction, 0).invoke() })
            }
            state.loading -> BasicText(stringResource(R.string.tab_list_loading), style = podcastText)
            else -> BasicText(state.description, style = podcastText)
        }
    }
}

@Composable
private fun EpisodeRow(episode: PodcastEpisodeItem, onAction: LambdaFunction) {
    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        // Both the glyph and the number passed follow isPlaying, so the same button switches
        // between its two actions as the player state updates the row.
        BasicText(if (episode.isPlaying) "❚❚" else "▶", style = podcastTitle,
            modifier = Modifier.padding(end = 16.dp).clickable { PodcastDetailsEpisodeBlock(onAction, if (episode.isPlaying) 2 else 1, episode).invoke() })
        // The title column has its own click, separate from the play button.
        Column(Modifier.clickable { PodcastDetailsEpisodeBlock(onAction, episode).invoke() }) {
            BasicText(episode.title, style = podcastText)
            BasicText(episode.subtitle, style = podcastText.copy(color = Color(0xFF606060)))
        }
    }
}

/** Shown at the end of the list: asks for the next page, or shows that it is loading. */
@Composable
private fun LoadMoreFooter(state: PodcastDetailsState, onAction: LambdaFunction) {
    // Runs when the footer enters composition and again whenever the episode count changes. For
    // example, it runs again when the count goes from 20 to 40 after a page arrives, giving one
    // request per page while the footer stays composed.
    LaunchedEffect(state.episodes.size) { PodcastDetailsEpisodeBlock(onAction, 3, state).invoke() }
    BasicText(stringResource(R.string.tab_list_loading), style = podcastText, modifier = Modifier.padding(vertical = 12.dp))
}
