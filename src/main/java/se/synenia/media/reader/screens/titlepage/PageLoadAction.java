/*
 * Bundles the arguments of a title page load into one function object. The constructor stores a
 * view model, title, favorite titles, favorite flag and archive item. invoke hands all of them,
 * together with the incoming Orbit context, to TitlePageLoadReducer.reduceState and returns its
 * result.
 */
package se.synenia.media.reader.screens.titlepage;

import org.orbitmvi.orbit.syntax.simple.SimpleContext;

import se.synenia.media.reader.screens.archive.models.ArchiveItemData;
import se.synenia.media.reader.titlemanager.TitleManager;
import se.synenia.prenly.domain.model.Title;

import unnamed.LambdaFunction;

public final class PageLoadAction implements LambdaFunction {
    public final TitleManager.FavoriteTitles favoriteTitles;
    public final ArchiveItemData archiveItem;
    public final boolean isFavorite;
    public final Title title;
    public final TitlePageViewModel viewModel;

    public PageLoadAction(TitlePageViewModel titlePageViewModel, Title title, TitleManager.FavoriteTitles favoriteTitles, boolean isFavorite, ArchiveItemData archiveItemData) {
        this.favoriteTitles = favoriteTitles;
        this.title = title;
        this.viewModel = titlePageViewModel;
        this.isFavorite = isFavorite;
        this.archiveItem = archiveItemData;
    }

    @Override // unnamed.LambdaFunction
    public final Object invoke(Object obj) {
        TitleManager.FavoriteTitles favoriteTitles = this.favoriteTitles;
        // The argument is cast to SimpleContext, so any other type throws ClassCastException. The
        // reducer takes favorite titles first, unlike the constructor.
        return TitlePageLoadReducer.reduceState(favoriteTitles, this.title, this.viewModel, this.isFavorite, this.archiveItem, (SimpleContext) obj);
    }
}
