package se.synenia.media.reader.titlemanager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import se.synenia.media.reader.automaticdownloadmanager.AutomaticDownloadManager;
import se.synenia.media.reader.database.TitleCache;
import se.synenia.media.reader.event.AccessDeniedEvent;
import se.synenia.media.reader.reporting.Analytics;
import se.synenia.media.reader.thread.EventBus;
import se.synenia.media.reader.titlemanager.api.TitleApi;
import se.synenia.media.reader.titlemanager.model.UserTitleSelection;
import se.synenia.media.reader.titlemanager.storage.TitleStorage;
import se.synenia.media.reader.utils.TitleUtils;
import se.synenia.prenly.domain.model.FavoriteTransferList;
import se.synenia.prenly.domain.model.HttpError;
import se.synenia.prenly.domain.model.Title;
import se.synenia.prenly.domain.model.TransferredFavorites;
import se.synenia.prenly.domain.model.net.DataResult;
import se.synenia.prenly.domain.response.EmptyResponse;

import io.reactivex.ObservableEmitter;
import io.reactivex.Completable;
import io.reactivex.functions.Function;
import unnamed.ErrorLogger;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import org.koin.java.KoinJavaComponent;
import io.reactivex.CompletableSource;

/**
 * Holds the state of the current title and the set of available titles, as well as the user's
 * favorite titles.
 */

public class TitleManagerImpl implements TitleManager {

    private TitleStorage storage;
    private AutomaticDownloadManager automaticDownloadManager;
    private TitleApi api;
    /**
     * One shared flow. Each subscriber gets the cached titles first and then every later change.
     */
    private final Observable<List<Title>> titlesFlow = Observable.create(TitleManagerImpl::emitTitlesAndListen);
    private Observable<FavoriteTitles> favoritesStream;

    private static TitleManagerImpl instance;

    public static synchronized TitleManagerImpl getInstance() {
        if (instance == null) {
            instance = (TitleManagerImpl) KoinJavaComponent.get(TitleManager.class);
        }
        return instance;
    }

    private TitleManagerImpl() {
    }

    public TitleManagerImpl(TitleStorage storage, AutomaticDownloadManager automaticDownloadManager, TitleApi api) {
        this.storage = storage;
        this.automaticDownloadManager = automaticDownloadManager;
        this.api = api;
        // The favorites stream is built only by this constructor and by setup. If neither was
        // used, favoriteTitlesStream returns null.
        favoritesStream = storage.favoritesStream()
                .map(TitleManagerImpl::toFavoriteTitles)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public TitleManagerImpl(TitleStorage storage, TitleApi api, AutomaticDownloadManager automaticDownloadManager) {
        this(storage, automaticDownloadManager, api);
    }

    /**
     * To setup the manager
     *
     * @param storage                  storage for locally storing the current state of the
     *                                 selected title/titles
     * @param automaticDownloadManager manager of the automatic downloads
     * @param api                      the backend api to fetch titles
     */
    public void setup(TitleStorage storage, AutomaticDownloadManager automaticDownloadManager, TitleApi api) {
        this.storage = storage;
        this.automaticDownloadManager = automaticDownloadManager;
        this.api = api;
        // Calling setup again replaces the dependencies and rebuilds the favorites stream. Streams
        // obtained earlier keep using the old storage.
        favoritesStream = storage.favoritesStream()
                .map(TitleManagerImpl::toFavoriteTitles)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /* --------------------------------------------------------------------------------------------
        TITLES
     ---------------------------------------------------------------------------------------------
    */

    /**
     * @return Stream that emits the current set of available titles.  A new {@link List} of titles
     * is emitted whenever the TitleManager has new titles available.
     */
    @Override
    public Observable<List<Title>> observeTitles() {
        return titlesFlow;
    }

    /**
     * @return Stream that emits a list of titles that the current user is allowed to select as
     * displayed titles.
     */
    @Override
    public Observable<List<Title>> observeUserPreferredTitleOptions() {
        return titlesFlow.map(TitleManagerImpl::filterUserPreferredTitles);
    }

    /**
     * To request for titles. Received titles are cached and stored.
     */
    public Observable<DataResult<List<Title>>> requestTitles(UserTitleSelection titleSelection) {
        Observable<DataResult<List<Title>>> titles = api.requestTitlesObservable(titleSelection);
        // Successful data is cached and saved as a side effect. Errors are reported and then still
        // passed on to the subscriber.
        return titles.doOnNext(this::cacheRequestedTitles)
                .doOnError(TitleManagerImpl::handleTitleRequestError)
                .subscribeOn(Schedulers.io());

    }

    /* --------------------------------------------------------------------------------------------
        USER TITLE
     ---------------------------------------------------------------------------------------------
    */

    /**
     * @return Stream that emits whenever a new value is added to the local store, which is used as
     * the currently selected Title. Selections that are no longer valid are emitted as not selected.
     */
    @Override
    public Observable<UserTitleSelection> observeUserTitle() {
        return storage.observeUserTitle()
                .map(this::filterInvalidSelections);
    }

    /**
     * Use this to check if the current user can select a title in the app.
     *
     * @return Stream that emits true if any of the available titles is a user preferred option,
     * otherwise false.
     */
    @Override
    public Observable<Boolean> supportsUserSelectedTitle() {
        final Observable<Boolean> booleans = observeTitles()
                .map(TitleManagerImpl::containsUserPreferredTitle);
        // Emits true as soon as any available title is a user preferred option, otherwise false.
        return booleans.distinctUntilChanged();
    }

    /**
     * To set the current user title
     */
    @Override
    public Completable setUserTitle(UserTitleSelection titleSelection) {
        Observable<DataResult<List<Title>>> titles = api.requestTitlesObservable(titleSelection);
        Function<DataResult<List<Title>>, CompletableSource> applyResult = result -> applyUserTitleResult(titleSelection, result);
        // The user title is stored only after the request for that selection succeeds.
        return titles.flatMapCompletable(applyResult);
    }

    @Override
    public UserTitleSelection getUserTitle() {
        return filterInvalidSelections(storage.getUserTitle());
    }

    private UserTitleSelection filterInvalidSelections(UserTitleSelection userTitleSelection) {
        if (userTitleSelection instanceof UserTitleSelection.SelectedTitle) {
            final Title title = TitleCache.getTitle(((UserTitleSelection.SelectedTitle) userTitleSelection).titleId);
            // A selection whose title is missing from the cache, or is no longer a user preferred
            // option, is reported as not selected. The stored value itself is left unchanged.
            if (title == null || !title.isUserPreferredOption()) {
                userTitleSelection = new UserTitleSelection.NotSelected();
            }
        }
        return userTitleSelection;
    }

    /**
     * Clears the selected user title.
     */
    @Override
    public void clearData() {
        this.storage.setUserTitle(new UserTitleSelection.NotSelected());
    }

    /**
     * Replaces the locally stored favorite titles.
     *
     * @param title The title ids to set.
     */
    @Override
    public void setLocalFavorites(List<Integer> title) {
        // Duplicate ids collapse into a set, and the stored favorites are replaced rather than
        // merged.
        storage.setFavoriteTitles(new HashSet<>(title));
    }

    /* --------------------------------------------------------------------------------------------
       FAVORITES
     ---------------------------------------------------------------------------------------------
    */

    /**
     * @return Stream of the current favorites. A new set of favorite titles is pushed after any
     * change to the collection of favorite titles.
     */
    @Override
    public Observable<FavoriteTitles> favoriteTitlesStream() {
        return favoritesStream;
    }

    /**
     * @return The current titles that the user has marked as favorites.
     */
    @Override
    public Set<Integer> favoriteTitlesIds() {
        return storage.getFavoriteTitles();
    }

    /**
     * @return The current titles that the user has marked as favorites.
     */
    @Override
    public FavoriteTitles favoriteTitles() {
        List<Integer> favorites = new ArrayList<>(storage.getFavoriteTitles());
        return new FavoriteTitles(favorites);
    }

    /**
     * To add a title in the list of favorite titles.
     * Note: A network request is also made.  If the request fails, the titles will be rolled back
     * to their pre-insert state.
     *
     * @param titleId id of the title to add.
     */
    @Override
    public Observable<DataResult<EmptyResponse>> addFavorite(int titleId) {
        final Title title = TitleCache.getTitle(titleId);
        if (title != null) {
            Analytics.sendFavoriteTitleAdd(title);
        }

        // The local favorite is added before the request is sent, so the change shows at once. The
        // request result decides whether that change is undone.
        return Observable.fromCallable(() -> addLocalFavoriteId(titleId))
                .flatMap(ignored -> api.addFavoriteRequest(titleId), Integer.MAX_VALUE)
                .doOnNext(result -> rollbackAddFavorite(titleId, result));
    }

    /**
     * To remove a title from the list of favorite titles.
     * Note: A network request is also made.  If the request fails, the titles will be rolled back
     * to their pre-removal state.
     *
     * @param titleId id of the title to remove.
     */
    @Override
    public Observable<DataResult<EmptyResponse>> removeFavorite(int titleId) {
        final Title title = TitleCache.getTitle(titleId);
        if (title != null) {
            Analytics.sendFavoriteTitleRemove(title);
        }

        // The local favorite is removed before the request is sent. A failed result re-adds it,
        // even if the title was not a favorite beforehand.
        return Observable.fromCallable(() -> removeLocalFavoriteId(titleId))
                .flatMap(ignored -> api.removeFavoriteRequest(titleId), Integer.MAX_VALUE)
                .doOnNext(result -> rollbackRemoveFavorite(titleId, result));
    }

    /**
     * @return The list of favorite titles that can be transferred, requested from the backend.
     */
    @Override
    public Observable<DataResult<FavoriteTransferList>> getFavoritesTransferList() {
        return api.requestTitleTransferList();
    }

    /**
     * @return A list of favorite title ids that have been transferred. On success they are stored
     * as the local favorites.
     */
    @Override
    public Observable<DataResult<TransferredFavorites>> transferFavorites() {
        return api.transferFavoriteTitles()
                .doOnNext(this::applyTransferredFavorites);
    }

    /* --------------------------------------------------------------------------------------------
        COMMON / PRIVATE
     ---------------------------------------------------------------------------------------------
    */

    @Override
    public Observable<DataResult<List<Title>>> loadTitles() {
        // Titles are requested for the user title after it has been checked, so a selection that
        // is no longer valid is requested as not selected.
        return requestTitles(getUserTitle());
    }

    /**
     * Access denied errors are posted on the event bus. IO errors are handled separately, and any
     * other error is ignored here.
     */
    private static void handleTitleRequestError(Throwable throwable) {
        if (throwable instanceof HttpError.AccessDeniedError) {
            EventBus.getDefault().post(new AccessDeniedEvent(null, throwable.getMessage(), () -> getInstance().loadTitles().subscribe()));
        } else if (throwable instanceof IOException) {
            ErrorLogger.logWarning(throwable);
        }
    }

    /**
     * Applies the title request result when setting a new user title.
     */
    private CompletableSource applyUserTitleResult(UserTitleSelection titleSelected, DataResult<List<Title>> result) {
        if (result.indicatesSuccess()) {
            List<Title> titles = result.getData();
            if (titles != null) {
                // Save titles and user title selection
                storage.saveTitleList(titles);
                storage.setUserTitle(titleSelected);

                // Register automatic download
                Set<Integer> offlineTitles = automaticDownloadManager.getOfflineTitles();
                // Titles not visible in automatic downloads are dropped from the offline set
                // before registering. Titles already absent from the set are unaffected.
                for (Title title : titles) {
                    // Unregister titles marked as not visible for offline download
                    if (!title.isVisibleInAutomaticDownloads()) {
                        offlineTitles.remove(title.getId());
                    }
                }
                // The title cache is updated only after the automatic download registration
                // completes.
                return automaticDownloadManager
                        .registerAutomaticDownload(offlineTitles)
                        .andThen(Completable.fromAction(() -> TitleCache.setTitles(titles)));
            }
            // A successful result with no data completes without changing storage, the user title
            // or the cache.
            return Completable.complete();
        }
        // A failed result turns into an error of the returned completable, and nothing is stored.
        return Completable.error(result.error);
    }

    /**
     * Emits the cached titles and then every title list received by the title cache until the
     * subscription is cancelled.
     */
    private static void emitTitlesAndListen(ObservableEmitter<List<Title>> eb) {
        final ObservableEmitter<List<Title>> emitter = eb;
        if (!emitter.isDisposed()) {
            // Copying the cache values gives a list this method owns, so sorting it cannot reorder
            // the cache. When the cache is empty a fresh empty list is emitted anyway, so
            // subscribers always get a first value.
            List<Title> cachedTitles = new ArrayList<>(TitleCache.getTitles().values());
            if (!cachedTitles.isEmpty()) {
                TitleUtils.sortTitles(cachedTitles);
            } else {
                cachedTitles = new ArrayList<>();
            }
            emitter.onNext(cachedTitles);
        }

        // The listener is registered after the initial emit, so every subscriber first sees the
        // cached titles and then every later change. Each subscription registers its own listener.
        TitleCache.TitlesChangeListener titlesChangeListener = titles -> sortAndEmitTitles(emitter, titles);
        TitleCache.addListener(titlesChangeListener);
        // Unregisters this subscription's listener when it is disposed. Without this the cache
        // would keep emitting into dead emitters and hold them in memory.
        emitter.setCancellable(() -> TitleCache.removeListener(titlesChangeListener));
    }

    /**
     * If a title list gets received, emit the new list of title objects.
     */
    private static void sortAndEmitTitles(ObservableEmitter<List<Title>> eb, List<Title> titles) {
        final ObservableEmitter<List<Title>> emitter = eb;
        // Cache callbacks can still arrive after disposal, so emitting is skipped once the
        // subscriber is gone.
        if (!emitter.isDisposed()) {
            // The incoming list is sorted in place before it is emitted, so the emitted list is
            // the same object the cache handed over.
            TitleUtils.sortTitles(titles);
            emitter.onNext(titles);
        }
    }

    private static List<Title> filterUserPreferredTitles(List<Title> titles) {
        List<Title> filteredTitles = new ArrayList<>();
        for (Title title : titles) {
            if (title.isUserPreferredOption()) {
                filteredTitles.add(title);
            }
        }
        return filteredTitles;
    }

    private static TitleManager.FavoriteTitles toFavoriteTitles(Set<Integer> titleIds) {
        return new TitleManager.FavoriteTitles(new ArrayList<>(titleIds));
    }

    private static Boolean containsUserPreferredTitle(List<Title> titles) {
        for (Title title : titles) {
            if (title.isUserPreferredOption()) {
                return true;
            }
        }
        return false;
    }

    private void cacheRequestedTitles(DataResult<List<Title>> result) {
        List<Title> data = result.getData();
        // Results without data leave both the cache and storage unchanged.
        if (data != null) {
            TitleCache.setTitles(data);
            storage.saveTitleList(data);
        }
    }

    private Integer addLocalFavoriteId(int titleId) {
        addLocalFavoriteTitle(titleId);
        return titleId;
    }

    private void rollbackAddFavorite(int titleId, DataResult result) {
        if (!result.indicatesSuccess()) {
            removeLocalFavoriteTitle(titleId);
        }
    }

    private Integer removeLocalFavoriteId(int titleId) {
        removeLocalFavoriteTitle(titleId);
        return titleId;
    }

    private void rollbackRemoveFavorite(int titleId, DataResult result) {
        if (!result.indicatesSuccess()) {
            addLocalFavoriteTitle(titleId);
        }
    }

    private void applyTransferredFavorites(DataResult<TransferredFavorites> result) {
        // Failed results leave the local favorites untouched. Successful ones replace them
        // entirely with the transferred ids.
        if (result.indicatesSuccess()) {
            TransferredFavorites transferredFavorites = result.data;
            List<Integer> titleIds = transferredFavorites.getTitleIds();
            storage.setFavoriteTitles(new HashSet<>(titleIds));
        }
    }

    private void addLocalFavoriteTitle(int titleId) {
        // A new set is stored only when the id is missing, so adding an existing favorite never
        // writes to storage.
        final Set<Integer> favorites = storage.getFavoriteTitles();
        if (!favorites.contains(titleId)) {
            final Set<Integer> favoriteTitles = new HashSet<>(favorites);
            favoriteTitles.add(titleId);
            storage.setFavoriteTitles(favoriteTitles);
        }
    }

    private void removeLocalFavoriteTitle(int titleId) {
        // A new set is stored only when the id is present, so removing an absent id never writes
        // to storage.
        final Set<Integer> favorites = storage.getFavoriteTitles();
        if (favorites.contains(titleId)) {
            // The stored set is copied instead of changed in place, so storage receives a new set
            // each time.
            final Set<Integer> favoriteTitles = new HashSet<>(favorites);
            favoriteTitles.remove(titleId);
            storage.setFavoriteTitles(favoriteTitles);
        }
    }
}
