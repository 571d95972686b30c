/*
 * Draws the podcast channel list in Compose from a PodcastBrowserViewModel.State and reports back
 * through onAction. It asks for the channels once on entering composition, and reports the top bar
 * visibility each time scrolling changes it. Above the list it shows either an error with a retry
 * link, or loading text when there are no channels yet.
 */
package se.synenia.media.reader.screens.podcastbrowserpage.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import se.synenia.media.reader.R
import se.synenia.media.reader.screens.podcastbrowserpage.PodcastBrowserAction
import se.synenia.media.reader.screens.podcastbrowserpage.PodcastBrowserViewModel
import se.synenia.media.reader.ui.view.ConnectedScrollVisibility
import unnamed.LambdaFunction

/** Text on the podcast screens: dark on their white background, titles larger. */
val podcastText = TextStyle(color = Color(0xFF202020), fontSize = 16.sp)
/**
 * Same color as podcastText, larger size for titles and channel names.
 */
val podcastTitle = TextStyle(color = Color(0xFF202020), fontSize = 22.sp)

/** Hidden once the list is scrolled away from its top. */
@Composable
fun rememberScrollVisibility(listState: LazyListState): ConnectedScrollVisibility {
    // derivedStateOf recomputes on every scroll but changes the read state only when the result
    // flips, so callers recompose only between Visible and Hidden. E.g. index 0 with offset 0 is
    // Visible; index 0 with offset 5 is Hidden.
    val visibility by remember(listState) {
        derivedStateOf {
            if (listState.firstVisibleItemIndex > 0 || listState.firstVisibleItemScrollOffset > 0) ConnectedScrollVisibility.Hidden
            else ConnectedScrollVisibility.Visible
        }
    }
    return visibility
}

/**
 * The podcast channels by name, with loading and failed (retry) states; a channel sends OpenChannel. The
 * screen asks for the channels when first shown (PodcastBrowserContentBlock 1) and again from retry (0).
 */
@Composable
fun PodcastBrowserScreen(state: PodcastBrowserViewModel.State, onAction: LambdaFunction) {
    // Remembered per onAction, so a new onAction gives new callbacks.
    val onLoad = remember(onAction) { PodcastBrowserContentBlock(1, onAction) }
    val onRetry = remember(onAction) { PodcastBrowserContentBlock(0, onAction) }
    val channelKey = remember { PodcastBrowserChannelBlock() }
    val listState = rememberLazyListState()
    val visibility = rememberScrollVisibility(listState)
    // Keyed on Unit, so this runs once each time the screen enters composition, not on
    // recomposition.
    LaunchedEffect(Unit) { onLoad.invoke() }
    // Runs on first composition and after each change of visibility, so the view model also gets
    // the initial Visible.
    LaunchedEffect(visibility) { onAction.invoke(PodcastBrowserAction.ScreenScrolled(visibility)) }
    Column(Modifier.fillMaxSize().background(Color.White).padding(16.dp)) {
        // failed wins over loading. The loading text shows only when there are no channels, so a
        // reload keeps the old list without it.
        when {
            state.failed -> {
                BasicText(stringResource(R.string.tab_list_error), style = podcastText)
                BasicText(stringResource(R.string.podcast_retry), style = podcastTitle,
                    modifier = Modifier.padding(vertical = 12.dp).clickable { onRetry.invoke() })
            }
            state.loading && state.channels.isEmpty() -> BasicText(stringResource(R.string.tab_list_loading), style = podcastText)
        }
        LazyColumn(state = listState) {
            // Each key must be non-null (the !!) and unique within the list.
            items(state.channels, key = { channelKey.invoke(it)!! }) { channel ->
                BasicText(channel.name, style = podcastTitle, modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp)
                    .clickable { onAction.invoke(PodcastBrowserAction.OpenChannel(channel.slug)) })
            }
        }
    }
}
