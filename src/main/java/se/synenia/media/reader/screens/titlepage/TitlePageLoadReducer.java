/*
 * Builds the state after a successful page load from the current state held in the context.
 * Loading and failed become false, the title, issues, favorite list and favorite flag are
 * replaced, and canToggleFavorite follows whether the view model has a title manager.
 */
package se.synenia.media.reader.screens.titlepage;

import org.orbitmvi.orbit.syntax.simple.SimpleContext;

import se.synenia.media.reader.screens.archive.models.ArchiveItemData;
import se.synenia.media.reader.titlemanager.TitleManager;
import se.synenia.prenly.domain.model.Title;

/** The reducer of TitlePageViewModel.pageLoad: the loaded title, its issues and its favorite state. */
final class TitlePageLoadReducer {
    private TitlePageLoadReducer() {
    }

    static TitlePageState reduceState(TitleManager.FavoriteTitles favoriteTitles, Title title, TitlePageViewModel viewModel,
            boolean isFavorite, ArchiveItemData items, SimpleContext<TitlePageState> context) {
        // The positional copy arguments must follow TitlePageState's field order.
        return context.getState().copy(false, false, title, items, favoriteTitles, isFavorite, viewModel.getFavoritesAvailable());
    }
}
