/*
 * Draws a podcast episode page from a PodcastEpisodeViewModel.State and sends each user choice
 * back through onAction, or onClose for the close label. The page watches its own scroll offset
 * and reports a top-bar visibility change whenever the offset crosses zero. It draws the bar from
 * state.scrollVisibility, though, so the bar only hides once the owner of the state feeds the
 * reported value back. Below the bar, the scrolling body shows an error with retry, a loading
 * text, or the episode, in that order of precedence.
 */
package se.synenia.media.reader.screens.podcastepisode.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import se.synenia.media.reader.R
import se.synenia.media.reader.screens.podcastbrowserpage.view.podcastText
import se.synenia.media.reader.screens.podcastbrowserpage.view.podcastTitle
import se.synenia.media.reader.screens.podcastepisode.PodcastEpisodeAction
import se.synenia.media.reader.screens.podcastepisode.PodcastEpisodeViewModel
import se.synenia.media.reader.ui.view.ConnectedScrollVisibility
import unnamed.LambdaFunction
import unnamed.NoArgLambdaFunction

/**
 * One episode: its channel, title, date and description, with play or pause and add to the queue; the top bar
 * (close and channel) hides once the page is scrolled. Tablets get wider margins.
 */
@Composable
fun PodcastEpisodeScreen(
    state: PodcastEpisodeViewModel.State,
    onAction: LambdaFunction = PodcastEpisodeActionLambda(),
    onClose: NoArgLambdaFunction = PodcastEpisodeScreenDefaultLambda(),
) {
    // Width in dp decides the layout: 600 or more counts as a tablet with 64dp side margins, 599
    // or less as a phone with 16dp.
    val tablet = LocalConfiguration.current.screenWidthDp >= 600
    val scrollState = rememberScrollState()
    // derivedStateOf maps every scroll offset to just two values, so readers see a change only
    // when the page leaves or returns to the very top, not on each scrolled pixel.
    val visibility by remember(scrollState) {
        derivedStateOf { if (scrollState.value > 0) ConnectedScrollVisibility.Hidden else ConnectedScrollVisibility.Visible }
    }
    // Restarts whenever visibility flips, and also runs once on first composition with Visible;
    // the first argument is 1 on a tablet and 0 otherwise.
    LaunchedEffect(visibility) { ScrollVisibilityLambda(if (tablet) 1 else 0, onAction).invoke(visibility) }
    val episode = state.episode
    Column(Modifier.fillMaxSize().background(Color.White).padding(horizontal = if (tablet) 64.dp else 16.dp)) {
        if (state.scrollVisibility == ConnectedScrollVisibility.Visible) {
            Row(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
                BasicText(stringResource(R.string.podcast_close), style = podcastTitle, modifier = Modifier.clickable { onClose.invoke() })
                BasicText(episode?.podcastName.orEmpty(), style = podcastText, modifier = Modifier.padding(start = 16.dp, top = 4.dp))
            }
        }
        Column(Modifier.verticalScroll(scrollState)) {
            // Failure is checked first, so the error shows even when an episode is also present.
            when {
                state.failed -> {
                    BasicText(stringResource(R.string.tab_list_error), style = podcastText)
                    BasicText(stringResource(R.string.podcast_retry), style = podcastTitle,
                        modifier = Modifier.padding(vertical = 12.dp).clickable { onAction.invoke(PodcastEpisodeAction.Retry) })
                }
                episode == null -> BasicText(stringResource(R.string.tab_list_loading), style = podcastText)
                else -> {
                    BasicText(episode.title, style = podcastTitle)
                    BasicText(episode.published, style = podcastText.copy(color = Color(0xFF606060)))
                    Row(Modifier.padding(vertical = 12.dp)) {
                        // The symbol and the action come from the same isPlaying flag, so a tap on
                        // the pause symbol sends Pause and a tap on the play symbol sends Play.
                        BasicText(if (episode.isPlaying) "❚❚" else "▶", style = podcastTitle, modifier = Modifier.clickable {
                            onAction.invoke(if (episode.isPlaying) PodcastEpisodeAction.Pause else PodcastEpisodeAction.Play)
                        })
                        BasicText(stringResource(R.string.podcast_queue), style = podcastTitle,
                            modifier = Modifier.padding(start = 24.dp).clickable { onAction.invoke(PodcastEpisodeAction.Queue) })
                    }
                    BasicText(episode.description, style = podcastText)
                }
            }
        }
    }
}
