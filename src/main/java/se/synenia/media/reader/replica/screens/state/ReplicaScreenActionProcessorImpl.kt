/*
 * Turns replica reader actions into Orbit state changes and side effects for a screen that shows
 * an issue as single pages or as spreads. The public invoke sends each action to a handler that
 * runs inside Orbit's SimpleSyntax. Every handler except Init acts only when the state is Loaded,
 * and rebuilds that state through copy-based helpers passed to reduceLoadedState. Init downloads
 * the context and target issues, builds page, spread and attachment items, picks start positions
 * for both screen modes and emits Loaded. Later page selections keep the positions of both modes
 * in step, send analytics, prioritize downloads and may queue FetchNext or FetchPrevious through
 * the newIntent callback. In continuous mode those fetches add neighbouring issues to the loaded
 * data, and loading flags make a fetch return early while another in the same direction is marked
 * as running.
 */
package se.synenia.media.reader.replica.screens.state

import android.content.Context
import arrow.core.raise.either
import arrow.core.raise.nullable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.rx2.awaitFirstOrNull
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import org.koin.core.annotation.Single
import org.orbitmvi.orbit.syntax.simple.SimpleContext
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce
import se.synenia.media.reader.ads.AdsManager
import se.synenia.media.reader.base.R
import se.synenia.media.reader.database.IssueInfoCache
import se.synenia.media.reader.replica.screens.InterstitialItem
import se.synenia.media.reader.replica.screens.ReplicaAttachmentItem
import se.synenia.media.reader.replica.screens.ReplicaItem
import se.synenia.media.reader.replica.screens.ReplicaPageItem
import se.synenia.media.reader.replica.screens.ReplicaSpreadItem
import se.synenia.media.reader.replica.usecase.DownloadIssueUseCase
import se.synenia.media.reader.reporting.Analytics
import se.synenia.media.reader.service.issuedownloadservice.IssueDownloadService
import se.synenia.media.reader.utils.IssueInfoUtil
import se.synenia.media.reader.utils.IssueTitleFinder
import se.synenia.media.reader.utils.Preferences
import se.synenia.prenly.domain.model.AppConfig
import se.synenia.prenly.domain.model.InsertIssue
import se.synenia.prenly.domain.model.Issue
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.ReplicaSpread
import se.synenia.prenly.domain.model.Title
import se.synenia.prenly.domain.model.TitleInterstitialAd
import unnamed.ConfigRepository

/**
 * Registered with Koin as a single instance. It holds no mutable fields, so all screen data lives
 * in the Orbit state passed to each call.
 */
@Single
class ReplicaScreenActionProcessorImpl(
    context: Context,
    private val adsManager: AdsManager,
    private val downloadIssue: DownloadIssueUseCase,
    private val configRepository: ConfigRepository,
) : ReplicaScreenActionProcessor {
    companion object {
        /**
         * Number of insert issues grouped into one attachment item. For example, 10 insert issues
         * become buckets of 4, 4 and 2.
         */
        private const val ATTACHMENTS_MAX_BUCKET_SIZE = 4
        /**
         * How many items from either end of the list start loading the adjacent issue. See the
         * worked example in processOnPageSelected.
         */
        private const val ISSUE_PREFETCH: Int = 2
    }

    /**
     * Holds the application context rather than the context passed in. It is used only to resolve
     * message strings in processDownloadError.
     */
    private val appContext: Context = context.applicationContext

    /**
     * Builds the Loaded state from the values processInit has computed. The sharing setting is
     * read from Preferences at the moment the state is built.
     */
    private fun createLoadedState(
        replicaScreenData: ReplicaScreenData,
        newPosition : Map<ReplicaScreenMode, ReplicaScreenPositionData>,
        lastReadArticleId: Int?,
        action: ReplicaScreenAction.Init,
        continuousMode: Boolean,
        ): ReplicaScreenState.Loaded {

        // Any explicit article, spread or page target marks a targeted open. The flag forces the
        // first page-selected event to send page analytics even if the position did not change,
        // and processOnPageSelected clears it right after that event.
        val notLauncherDestination: Boolean = action.initArticleId != null ||
                action.initSpreadId != null || action.initPageNumber != null

        return ReplicaScreenState.Loaded(
            data = replicaScreenData,
            positionData = newPosition,
            lastReadArticleId = lastReadArticleId,
            searchBoxes = action.searchBoxes,
            forcePageChangedAnalytics = notLauncherDestination,
            sharingEnabled = Preferences.isSharingEnabled(),
            continuousMode = continuousMode
        )
    }

    /**
     * Returns Loading whatever the current state is. processInit emits it before it starts any
     * download.
     */
    private fun loadingState(ctx: SimpleContext<ReplicaScreenState>): ReplicaScreenState {
        return ReplicaScreenState.Loading
    }

    /**
     * Build a position map with one entry per screen mode.
     */
    private fun constructPositionData(
        positionForMode: (ReplicaScreenMode) -> ReplicaScreenPositionData = { ReplicaScreenPositionData() }
    ): Map<ReplicaScreenMode, ReplicaScreenPositionData> {
        // ReplicaScreenMode.entries covers every mode, so the map never lacks a key. By default
        // each mode gets a fresh ReplicaScreenPositionData.
        return ReplicaScreenMode.entries.associateWith { positionForMode(it) }
    }

    /**
     * Move screen positions to the last item of each screen mode's list of items.
     */
    private fun ReplicaScreenState.Loaded.moveToLastItems(): ReplicaScreenState {
        // indices.last throws on an empty list. The only caller runs this when inserted pages and
        // spreads both exist. Each entry is a fresh ReplicaScreenPositionData, so only position is
        // set and the other fields keep their defaults.
        val newPositionsMap: Map<ReplicaScreenMode, ReplicaScreenPositionData> =
            ReplicaScreenMode.entries.associateWith {
                ReplicaScreenPositionData(position = ReplicaScreenAdapterPos(data.items(it).indices.last))
            }
        return this.copy(positionData = newPositionsMap)
    }

    /**
     * Replaces the positions of all modes at once. It is used after positionForPageItem has
     * computed the full map.
     */
    private fun ReplicaScreenState.Loaded.withPositionsMap(positionMap: Map<ReplicaScreenMode, ReplicaScreenPositionData>): ReplicaScreenState {
        return this.copy(positionData = positionMap)
    }

    /**
     * Clear the flag that forces a page changed analytics event.
     */
    private fun ReplicaScreenState.Loaded.clearForcePageChangedAnalytics(): ReplicaScreenState =
        this.copy(
            forcePageChangedAnalytics = false
        )


    /**
     * Requires the insert issue to carry a thumbnail; a null thumbnail throws through the !!
     * operator. The id goes into the checksums list passed to prioritizeIssueMedia.
     */
    private fun InsertIssue.getThumbnailId(): String  {
        return thumbnail!!.id
    }

    /**
     * Set lastReadArticleId and move the positions to the page item of the article.
     */
    private fun updateArticleIdState(
        action: ReplicaScreenAction.UpdateArticleId,
        initialState: ReplicaScreenState.Loaded,
        newPageItem: ReplicaPageItem,
        updatedReplicaData: ReplicaScreenState.Loaded
    ): ReplicaScreenState {
        val newLastReadArticleId = action.articleId

        // Positions are derived from initialState, the snapshot read before the reduce, while the
        // other fields come from the state current at reduce time. For each mode whose position
        // moves, prevPosition becomes the snapshot's position.
        return updatedReplicaData.copy(
            lastReadArticleId = newLastReadArticleId,
            positionData = initialState.positionForPageItem(newPageItem)
        )
    }

    /**
     * Send analytics event for page or spread change in cases when forced update flag is set
     * or the position changed.
     */
    private fun ReplicaScreenState.Loaded.sendAnalyticsPageOrSpreadChangedEvent(modeState: ReplicaScreenMode) {
        // Compares the position and prevPosition that applySelectedPage has just written, so it
        // must run after that reduce. Attachment and interstitial items send nothing.
        val modeItemState = currentReplicaItem(modeState)
        val modePositionData = adapterPositionData(modeState)
        if (modeItemState is ReplicaSpreadItem) {
            if (
                (modePositionData.position != modePositionData.prevPosition) ||
                forcePageChangedAnalytics
            ) {
                // A spread sends one page-open event per page it holds, for example two events for
                // a two-page spread.
                modeItemState.spread.pages.forEach { page ->
                    Analytics.sendReplicaPageOpen(
                        currentIssueData(modeState).issue, page
                    )
                }
            }
        } else if (modeItemState is ReplicaPageItem) {
            if (
                (modePositionData.position != modePositionData.prevPosition) ||
                forcePageChangedAnalytics
            ) {
                Analytics.sendReplicaPageOpen(
                    currentIssueData(modeState).issue, modeItemState.page
                )
            }
        }
    }


    private fun ReplicaScreenState.Loaded.clearNextIssueLoading(): ReplicaScreenState {
        return this.copy(nextIssueLoading = false)
    }


    /**
     * Set before a next-issue fetch so that a second FetchNext returns early while this one runs.
     * It is cleared in a finally block.
     */
    private fun ReplicaScreenState.Loaded.markNextIssueLoading(): ReplicaScreenState {
        return this.copy(nextIssueLoading = true)
    }


    /**
     * Set before a previous-issue fetch so that a second FetchPrevious returns early. It is
     * cleared in a finally block.
     */
    private fun ReplicaScreenState.Loaded.markPrevIssueLoading(): ReplicaScreenState {
        return this.copy(prevIssueLoading = true)
    }


    private fun ReplicaScreenState.Loaded.clearPrevIssueLoading(): ReplicaScreenState {
        return this.copy(prevIssueLoading = false)
    }


    private fun ReplicaScreenState.Loaded.applyIssuePosition(
        loadedState: ReplicaScreenState.Loaded,
        issueData: ReplicaScreenData.IssueData
    ): ReplicaScreenState {
        // Moves every mode to the first page item of the given issue. first() throws if that issue
        // has no page items.
        return this.copy(
            positionData = loadedState.positionForPageItem(issueData.pageItems.first())
        )
    }


    private fun ReplicaScreenState.Loaded.settlePositions(
        loadedState: ReplicaScreenState.Loaded
    ): ReplicaScreenState {
        // Makes prevPosition equal to position in every mode, so later comparisons see no pending
        // change until the next selection.
        val newPositions = ReplicaScreenMode.entries.associateWith { mode ->
            val current = loadedState.adapterPositionData(mode)
            current.copy(prevPosition = current.position)
        }
        return this.copy(positionData = newPositions)
    }


    private fun ReplicaScreenState.Loaded.applySelectedPage(
        action: ReplicaScreenAction.OnPageSelected,
        positionData: ReplicaScreenPositionData,
        itemState: ReplicaItem,
        loadedState: ReplicaScreenState.Loaded
    ): ReplicaScreenState {
        // The mode the user paged in takes the adapter position reported by the action. Every
        // other mode moves to the item that matches the selected one, so selecting a page moves
        // spread mode to the spread holding that page.
        val newPositions = ReplicaScreenMode.entries.associateWith { mode ->
            if (mode == action.currentScreenMode) {
                // When the position is unchanged the entry is kept as it is, so prevPosition keeps
                // its older value.
                if (positionData.position.value != action.itemPosition) {
                    positionData.copy(
                        position = ReplicaScreenAdapterPos(action.itemPosition),
                        prevPosition = positionData.position
                    )
                } else {
                    positionData
                }
            } else {
                // Other modes are resolved through getNewPosition. prevPosition is recorded only
                // when their position actually moves.
                val otherPosition = getNewPosition(loadedState, mode, itemState, action)
                val otherCurrent = loadedState.adapterPositionData(mode)
                if (otherCurrent.position != otherPosition) {
                    otherCurrent.copy(
                        position = otherPosition,
                        prevPosition = loadedState.adapterPositionData(mode).position
                    )
                } else {
                    otherCurrent
                }
            }
        }
        // The result is built from loadedState, which processOnPageSelected passes as this. The
        // active mode uses the positionData read before the reduce.
        return loadedState.copy(positionData = newPositions)
    }


    private fun reduceIfLoaded(
        reduceLoaded: ReplicaScreenState.Loaded.() -> ReplicaScreenState,
        ctx: SimpleContext<ReplicaScreenState>
    ): ReplicaScreenState {
        // Any state that is not Loaded, such as Loading, passes through unchanged, so handlers can
        // reduce without checking the type first.
        val currentState = ctx.state as? ReplicaScreenState.Loaded
        return if (currentState != null) currentState.reduceLoaded() else ctx.state
    }


    private suspend fun SimpleSyntax<ReplicaScreenState, ReplicaScreenSideEffect>.reduceLoadedState(
        reduceLoaded: ReplicaScreenState.Loaded.() -> ReplicaScreenState
    ) {
        // Orbit's reduce lets the lambda see the state current at reduce time, not a snapshot
        // captured earlier in the handler.
        reduce { reduceIfLoaded(reduceLoaded, this) }
    }


    private fun SimpleSyntax<ReplicaScreenState, ReplicaScreenSideEffect>.getLoadedValueOrNull(): ReplicaScreenState.Loaded? {
        // Null unless the state is Loaded. The nullable blocks bind this result to stop early.
        return state as? ReplicaScreenState.Loaded
    }

    /**
     * Return a map of adapter positions for each screen mode given a page or spread or attachments
     * or interstitial item position.
     */
    private fun ReplicaScreenState.Loaded.positionForPageItem(item: ReplicaItem): Map<ReplicaScreenMode, ReplicaScreenPositionData> {
        // For every mode, finds the adapter position that matches item. The old position is
        // recorded as prevPosition only when the position changes.
        return ReplicaScreenMode.entries.associateWith { screenMode ->
            val itemPosition = when (screenMode) {
                ReplicaScreenMode.Page -> {
                    this.replicaItemAdapterPosition(screenMode, item)
                }

                ReplicaScreenMode.Spread -> when (item) {
                    is InterstitialItem -> {
                        this.replicaItemAdapterPosition(screenMode, item)
                    }

                    is ReplicaAttachmentItem -> TODO()

                    is ReplicaPageItem -> {
                        // In spread mode a page maps to the spread that holds it, through
                        // spreadIndex. getValue throws if the item's issue is not in issuesData.
                        val issueSpreadItems =
                            data.issuesData.getValue(item.issueId).spreadItems
                        this.replicaItemAdapterPosition(screenMode, issueSpreadItems[item.spreadIndex])
                    }

                    is ReplicaSpreadItem -> TODO()
                }
            }
            val previousPositionData: ReplicaScreenPositionData =
                adapterPositionData(screenMode)
            if (previousPositionData.position != itemPosition) {
                previousPositionData.copy(
                    position = itemPosition,
                    prevPosition = previousPositionData.position
                )
            } else {
                previousPositionData
            }

        }
    }

    private fun getNewPosition(
        loadedState: ReplicaScreenState.Loaded,
        screenMode: ReplicaScreenMode,
        itemState: ReplicaItem,
        action: ReplicaScreenAction.OnPageSelected,
    ): ReplicaScreenAdapterPos {

        // Turns the selected item into an issue and an index in the other mode's terms. A page
        // gives its spread index and a spread gives its first page index.
        val (itemIssueId, itemIndex) = when (itemState) {
            is ReplicaPageItem -> {
                Pair(itemState.issueId, itemState.spreadIndex)
            }

            is ReplicaSpreadItem -> {
                Pair(itemState.issueId, itemState.pageIndexes.first())
            }

            is ReplicaAttachmentItem -> {
                // Attachments are matched by attachmentIndex in the target mode's list. Page and
                // spread attachment items share attachmentIndex, but their index differs because
                // it counts on from the pages or from the spreads.
                val issueAttachments = loadedState.data
                    .issuesData.getValue(itemState.issueId)
                    .attachments(screenMode)
                val resolvedItemState: ReplicaAttachmentItem =
                    issueAttachments.first {
                        it.attachmentIndex == itemState.attachmentIndex
                    }
                return loadedState.replicaItemAdapterPosition(
                    screenMode, resolvedItemState
                )
            }

            is InterstitialItem -> {
                // Interstitials use initialReplicaPosition instead of an index lookup.
                return loadedState.initialReplicaPosition(screenMode, itemState)
            }
        }
        return loadedState.replicaItemAdapterPosition(screenMode, itemIssueId, itemIndex)
    }

    private suspend fun SimpleSyntax<ReplicaScreenState, ReplicaScreenSideEffect>.processInit(action: ReplicaScreenAction.Init) {
        // Loading is shown until the downloads finish. either stops at the first failing bind, and
        // any failure lands in onLeft.
        reduce { loadingState(this) }
        either {
            val contextIssue = downloadIssue.invoke(action.contextIssueIdentifier).bind()
            // When both identifiers are equal, the context issue is reused instead of being
            // downloaded twice. Otherwise the target is downloaded together with the context
            // identifier.
            val issue = if (action.contextIssueIdentifier == action.issueIdentifier) {
                contextIssue
            } else {
                downloadIssue.invoke(action.issueIdentifier, action.contextIssueIdentifier).bind()
            }
            Pair(contextIssue, issue)
        }.onRight { (contextIssue, issue) ->
            val continuousMode: Boolean = configRepository.getAppConfig()
                ?.collectiveWorkMode == AppConfig.CollectiveWorkMode.Continuous

            // Both builders need replicaSpreads to be non-null; the !! operator throws otherwise.
            val collectedPages: List<ReplicaPageItem> =
                collectPages(issue.identifier, issue.replicaSpreads!!)
            val collectedSpreads: List<ReplicaSpreadItem> =
                collectSpreads(issue.identifier, issue.replicaSpreads!!)

            // Inserted issues are only shown as attachments when not reading in continuous mode
            val (insertedPages, insertedSpreads) = if (continuousMode) {
                Pair(emptyList<ReplicaAttachmentItem>(), emptyList<ReplicaAttachmentItem>())
            } else {
                // Attachment indexes start right after the issue's own page and spread counts.
                collectInsertedIssues(contextIssue, issue.identifier, collectedPages.size, collectedSpreads.size)
            }

            // initPageNumber is 1-based, so page number 5 becomes position 4. A number outside
            // 1..pageCount yields null; for example, page 12 of a 10-page issue gives null.
            val pagePosition: Int? = withContext(Dispatchers.IO) {
                action.initPageNumber?.let { pageNumber ->
                    val pageCount = issue.replicaSpreads!!.sumOf { it.pages.size }
                    (pageNumber - 1).takeIf { it in 0 until pageCount }
                }
            }

            // An explicit initSpreadId is used as it is. Otherwise the spread holding pagePosition
            // is found from running page totals. With spreads of 1, 2 and 2 pages and position 3,
            // the totals are 1, 3 and 5, and 3 is first below a total at index 2. With no page
            // position the value is -1, which takeIf turns into null.
            val spreadId: Int? = action.initSpreadId ?: withContext(Dispatchers.IO) {
                pagePosition?.let { position ->
                    var pageCount = 0
                    issue.replicaSpreads!!.indexOfFirst { spread ->
                        pageCount += spread.pages.size
                        position < pageCount
                    }
                } ?: -1
            }.takeIf { it >= 0 }

            // An explicit article id wins. Otherwise the code takes the first article of the page
            // at pagePosition, or null when that page lists none.
            val articleId: Int? = withContext(Dispatchers.IO) {
                action.initArticleId ?: pagePosition?.let { position ->
                    issue.replicaSpreads!!.flatMap { it.pages }.getOrNull(position)?.articleIds?.firstOrNull()
                }
            }

            // Starts with only the target issue in the issues map. The context issue's insert
            // issue identifiers are passed alongside it as a list.
            val replicaScreenData = ReplicaScreenData(
                contextIssue.identifier,
                contextIssue.insertIssues.map { it.issueIdentifier },
                hashMapOf(
                    issue.identifier to ReplicaScreenData.IssueData(
                        issue,
                        collectedPages,
                        collectedSpreads,
                        insertedPages,
                        insertedSpreads,
                        interstitialAds(issue.titleId),
                        IssueTitleFinder.getAndSaveTitleForIssue(issue)
                    )
                )
            )

            // A valid page position wins and sets spread mode to that page's spread; for example,
            // position 4 on a page with spreadIndex 2 gives Page 4 and Spread 2. Failing that, a
            // valid spread index sets page mode to the spread's first page. Otherwise every mode
            // starts at its default.
            val positionData: Map<ReplicaScreenMode, ReplicaScreenPositionData> = pagePosition?.let { position ->
                collectedPages.getOrNull(position)?.let { pageItem ->
                    ReplicaScreenMode.entries.associateWith { mode ->
                        when (mode) {
                            ReplicaScreenMode.Page ->
                                ReplicaScreenPositionData(position = ReplicaScreenAdapterPos(position))
                            ReplicaScreenMode.Spread ->
                                ReplicaScreenPositionData(position = ReplicaScreenAdapterPos(pageItem.spreadIndex))
                        }
                    }
                }
            } ?: spreadId?.let { spreadIndex ->
                withContext(Dispatchers.IO) {
                    collectedSpreads.getOrNull(spreadIndex)?.let { spreadItem ->
                        constructPositionData { mode ->
                            when (mode) {
                                ReplicaScreenMode.Page ->
                                    ReplicaScreenPositionData(position = ReplicaScreenAdapterPos(spreadItem.pageIndexes.first()))
                                ReplicaScreenMode.Spread ->
                                    ReplicaScreenPositionData(position = ReplicaScreenAdapterPos(spreadIndex))
                            }
                        }
                    }
                }
            } ?: ReplicaScreenMode.entries.associateWith { ReplicaScreenPositionData() }

            // The Loaded state must exist before the side effects and the moveToLastItems call
            // below, because all of them act on it.
            reduce { createLoadedState(replicaScreenData, positionData, articleId, action, continuousMode) }

            // Opening the issue marks its cached info as read. The progress bar is hidden only
            // when both text and media are already downloaded, and nothing happens if the issue is
            // not cached.
            IssueInfoCache.get(issue.identifier)?.let { issueInfo ->
                IssueInfoUtil.getWriter(issueInfo)
                    .setRead(true)
                    .commit()

                if (issueInfo.isTextDownloaded && issueInfo.isMediaDownloaded) {
                    postSideEffect(ReplicaScreenSideEffect.SetProgressBarVisibility(false))
                }
            }

            // Initial destinations apply only on the first Init, so a repeated Init rebuilds the
            // state without reopening the overview or the article.
            if (action.firstTime) {
                when (action.initDestination) {
                    ReplicaSubDestination.Overview -> {
                        postSideEffect(
                            ReplicaScreenSideEffect.OpenOverview(contextIssue.identifier, issue.identifier)
                        )
                    }
                    ReplicaSubDestination.CollectiveWork -> {
                        // Jumps to the end of the lists, where the attachment items sit after the
                        // issue's own items. This happens only when attachments exist in both
                        // modes.
                        if (!continuousMode && insertedPages.isNotEmpty() && insertedSpreads.isNotEmpty()) {
                            reduceLoadedState {
                                moveToLastItems()
                            }
                        }
                    }
                    is ReplicaSubDestination.Article -> {
                        // The article opens only when an article id was resolved above.
                        articleId?.also {
                            postSideEffect(ReplicaScreenSideEffect.OpenArticle(contextIssue.identifier, issue.identifier, it))
                        }
                    }
                    null -> Unit
                }
            }
        }.onLeft {
            // Any download failure closes the screen instead of showing a message.
            postSideEffect(ReplicaScreenSideEffect.CloseScreen)
        }
    }

    private suspend fun collectPages(identifier: IssueIdentifier, spreads: List<ReplicaSpread>): List<ReplicaPageItem> {
        return withContext(Dispatchers.IO) {
            // Flattens spreads into one item per page in reading order, and each item keeps the
            // index of its spread. Spreads of 1 and 2 pages give three items with spread indexes
            // 0, 1 and 1.
            spreads.flatMapIndexed { spreadIndex, spread ->
                spread.pages.map { page ->
                    ReplicaPageItem(issueId = identifier, spreadIndex = spreadIndex, page = page)
                }
            }
        }
    }

    private suspend fun collectSpreads(identifier: IssueIdentifier, spreads: List<ReplicaSpread>): List<ReplicaSpreadItem> {
        return withContext(Dispatchers.IO) {
            // Makes one item per spread, with the spread's place in the list as its index.
            spreads.mapIndexed { index, spread ->
                ReplicaSpreadItem(issueId = identifier, index = index, spread = spread)
            }
        }
    }

    /**
     * Collect the inserted issues of the context issue as attachment buckets placed after the
     * page items and the spread items of the current issue.
     */
    private suspend fun collectInsertedIssues(
        contextIssue: Issue,
        currentIssueId: IssueIdentifier,
        pageItemsSize: Int,
        spreadItemsSize: Int,
    ): Pair<List<ReplicaAttachmentItem>, List<ReplicaAttachmentItem>> {
        return withContext(Dispatchers.IO) {
            // chunked keeps the insert issues in order and leaves a shorter last bucket.
            val buckets = contextIssue.insertIssues.chunked(ATTACHMENTS_MAX_BUCKET_SIZE)
            // Page and spread attachments share the same buckets and attachmentIndex, but index
            // continues each list. With 30 pages, 16 spreads and 10 insert issues, page indexes
            // are 30 to 32 and spread indexes are 16 to 18.
            val pageAttachments = buckets.mapIndexed { attachmentIndex, insertIssues ->
                ReplicaAttachmentItem(
                    issueId = currentIssueId,
                    index = pageItemsSize + attachmentIndex,
                    attachmentIndex = attachmentIndex,
                    insertIssues = insertIssues
                )
            }
            val spreadAttachments = buckets.mapIndexed { attachmentIndex, insertIssues ->
                ReplicaAttachmentItem(
                    issueId = currentIssueId,
                    index = spreadItemsSize + attachmentIndex,
                    attachmentIndex = attachmentIndex,
                    insertIssues = insertIssues
                )
            }
            Pair(pageAttachments, spreadAttachments)
        }
    }


    private suspend fun interstitialAds(issueTitleId: Int): TitleInterstitialAd? {
        return try {
            // Takes the first ad the stream emits, or null if it completes empty. Any exception
            // also yields null, so a failed ad lookup does not fail loading.
            adsManager.interstitialAds(issueTitleId).awaitFirstOrNull()
        } catch (e: Exception) {
            null
        }
    }

    override suspend fun invoke(
        action: ReplicaScreenAction,
        orbitSyntax: SimpleSyntax<ReplicaScreenState, ReplicaScreenSideEffect>,
        newIntent: (ReplicaScreenAction) -> Unit,
    ) {
        // Sends each action type to its handler. FetchNext and FetchPrevious are matched without
        // is, as single values.
        when (action) {
            is ReplicaScreenAction.Init -> orbitSyntax.processInit(action)
            is ReplicaScreenAction.OnPageSelected -> orbitSyntax.processOnPageSelected(action, newIntent)
            is ReplicaScreenAction.OnPageStateIdle -> orbitSyntax.processOnPageStateIdle(action)
            is ReplicaScreenAction.UpdateArticleId -> orbitSyntax.processUpdateArticleId(action)
            is ReplicaScreenAction.ShowReplicaSpread -> orbitSyntax.processShowReplicaSpread(action)
            is ReplicaScreenAction.ShowReplicaIssue -> orbitSyntax.processShowReplicaIssue(action)
            is ReplicaScreenAction.ShowInterstitialAd -> orbitSyntax.processShowInterstitialAd(action)
            ReplicaScreenAction.FetchNext -> orbitSyntax.processFetchNextIssue()
            ReplicaScreenAction.FetchPrevious -> orbitSyntax.processFetchPreviousIssue()
        }
    }

    private suspend fun SimpleSyntax<ReplicaScreenState, ReplicaScreenSideEffect>.processOnPageSelected(
        action: ReplicaScreenAction.OnPageSelected,
        newIntent: (ReplicaScreenAction) -> Unit
    ) {
        // Each bind on a null ends the block quietly, for example when a stale item position lies
        // outside the list.
        nullable {
            val loaded = getLoadedValueOrNull().bind()
            val replicaItems = loaded.replicaItems(action.currentScreenMode)
            val itemState = replicaItems.getOrNull(action.itemPosition).bind()
            val adapterPositionData = loaded.adapterPositionData(action.currentScreenMode)
            // Any selected item stamps its issue's last-read date before the position is stored.
            updateLastRead(itemState.issueId)
            // Prefetch fires on reaching the last ISSUE_PREFETCH + 1 items from a position before
            // them, or on reaching the very last item. With 20 items the threshold is 17: moving
            // 16→17, or from anywhere to 19, sends FetchNext, while 17→18 does not. Previous
            // mirrors this: 3→2 or a move to 0 sends FetchPrevious, while 2→1 does not.
            if (action.itemPosition >= replicaItems.size - ISSUE_PREFETCH - 1 &&
                (action.itemPosition == replicaItems.size - 1 ||
                        adapterPositionData.position.value < replicaItems.size - ISSUE_PREFETCH - 1)
            ) {
                // The fetch runs as a separate intent through newIntent, so this handler goes on
                // without waiting for it.
                newIntent.invoke(ReplicaScreenAction.FetchNext)
            } else if (action.itemPosition <= ISSUE_PREFETCH &&
                (action.itemPosition == 0 || adapterPositionData.position.value > ISSUE_PREFETCH)
            ) {
                newIntent.invoke(ReplicaScreenAction.FetchPrevious)
            }
            // Stops here if the intent was cancelled, before any state is written.
            currentCoroutineContext().ensureActive()
            reduceLoadedState {
                applySelectedPage(action, adapterPositionData, itemState, this)
            }
            // Re-reads the state after the reduce so that analytics see the new position and
            // prevPosition.
            getLoadedValueOrNull().bind().sendAnalyticsPageOrSpreadChangedEvent(action.currentScreenMode)
            // Cleared after one use, so only the first selection after a targeted Init is forced.
            reduceLoadedState { clearForcePageChangedAnalytics() }

            // Download priority uses the updated spread-mode item for both page and spread
            // selections, so the spread being read is moved up.
            val updatedState = getLoadedValueOrNull().bind()
            val issueData = updatedState.currentIssueData(action.currentScreenMode)
            when (itemState) {
                is ReplicaPageItem -> IssueDownloadService.prioritizeReplicaSpread(
                    issueData.issue.identifier,
                    updatedState.currentReplicaItem(ReplicaScreenMode.Spread).index
                )
                is ReplicaSpreadItem -> IssueDownloadService.prioritizeReplicaSpread(
                    issueData.issue.identifier,
                    updatedState.currentReplicaItem(ReplicaScreenMode.Spread).index
                )
                is ReplicaAttachmentItem -> {
                    // Collects the thumbnail ids of every insert issue in the bucket.
                    val checksums = sequence { yieldAll(itemState.insertIssues) }
                        .map { it.getThumbnailId() }
                        .toList()
                    IssueDownloadService.prioritizeIssueMedia(issueData.issue.identifier, checksums)
                }
                is InterstitialItem -> Unit
            }
        }
    }

    private suspend fun SimpleSyntax<ReplicaScreenState, ReplicaScreenSideEffect>.processOnPageStateIdle(
        action: ReplicaScreenAction.OnPageStateIdle
    ) {
        // Runs when paging settles. If the active mode has moved, the prevPosition of every mode
        // is brought up to date from the snapshot.
        val loaded = getLoadedValueOrNull() ?: return
        val positionData = loaded.adapterPositionData(action.currentScreenMode)
        if (positionData.position != positionData.prevPosition) {
            reduceLoadedState {
                settlePositions(loaded)
            }
        }
    }

    private suspend fun SimpleSyntax<ReplicaScreenState, ReplicaScreenSideEffect>.processUpdateArticleId(
        action: ReplicaScreenAction.UpdateArticleId
    ) {
        nullable {
            val loaded = getLoadedValueOrNull().bind()
            // Searches all loaded issues for the first page that lists the article. No match ends
            // the block with no state change and no side effect.
            val newPageItem: ReplicaPageItem = withContext(Dispatchers.IO) {
                loaded.data.issuesData.values
                    .flatMap { it.pageItems }
                    .firstOrNull { pageItem -> action.articleId in pageItem.page.articleIds }
                    .bind()
            }
            reduceLoadedState {
                updateArticleIdState(action, loaded, newPageItem, this)
            }
            // The update is signalled only after the state holds the new article and positions.
            postSideEffect(ReplicaScreenSideEffect.OnArticleUpdated)
        }
    }

    private suspend fun SimpleSyntax<ReplicaScreenState, ReplicaScreenSideEffect>.processShowReplicaSpread(
        action: ReplicaScreenAction.ShowReplicaSpread
    ) {
        nullable {
            val loaded = getLoadedValueOrNull().bind()
            // Finds the first page of the spread in the current spread-mode issue and moves both
            // modes through positionForPageItem.
            val firstPageItem: ReplicaPageItem = withContext(Dispatchers.IO) {
                loaded.currentIssueData(ReplicaScreenMode.Spread).pageItems
                    .firstOrNull { it.spreadIndex == action.spreadId }
                    .bind()
            }
            val newPositions = loaded.positionForPageItem(firstPageItem)
            reduceLoadedState { withPositionsMap(newPositions) }
        }
    }

    private suspend fun SimpleSyntax<ReplicaScreenState, ReplicaScreenSideEffect>.processShowReplicaIssue(
        action: ReplicaScreenAction.ShowReplicaIssue
    ) {
        // Unknown issue ids are ignored. Otherwise all modes jump to that issue's first page.
        val loaded = getLoadedValueOrNull() ?: return
        val issueData = loaded.getIssueData(action.issueId) ?: return
        reduceLoadedState { applyIssuePosition(loaded, issueData) }
    }

    private suspend fun SimpleSyntax<ReplicaScreenState, ReplicaScreenSideEffect>.processShowInterstitialAd(
        action: ReplicaScreenAction.ShowInterstitialAd
    ) {
        nullable {
            val loaded = getLoadedValueOrNull().bind()
            // Looks up the first interstitial of the given issue in page mode and moves both modes
            // to it. If none is found the state is left unchanged.
            val interstitialItem: ReplicaItem = withContext(Dispatchers.IO) {
                loaded.replicaItems(ReplicaScreenMode.Page)
                    .filterIsInstance<InterstitialItem>()
                    .firstOrNull { it.issueId == action.issueId }
                    .bind()
            }
            val newPositions = loaded.positionForPageItem(interstitialItem)
            reduceLoadedState { withPositionsMap(newPositions) }
        }
    }

    private suspend fun SimpleSyntax<ReplicaScreenState, ReplicaScreenSideEffect>.processFetchNextIssue() {
        val loaded = getLoadedValueOrNull() ?: return
        // Returns if a next-issue fetch is marked as running. The flag is cleared in finally even
        // when the fetch fails or is cancelled.
        if (loaded.nextIssueLoading) return
        reduceLoadedState { markNextIssueLoading() }
        try {
            processFetchIssue { state ->
                val issueIds = state.data.issueIdentifiers
                // Picks the identifier after the last one already loaded. With ids A, B, C and D
                // and with B and C loaded, this gives D. With nothing loaded, indexOfLast is -1,
                // so A is chosen. After D, getOrNull gives null and nothing is fetched.
                issueIds.getOrNull(issueIds.indexOfLast { it in state.data.issuesData } + 1)
            }
        } finally {
            reduceLoadedState { clearNextIssueLoading() }
        }
    }

    private suspend fun SimpleSyntax<ReplicaScreenState, ReplicaScreenSideEffect>.processFetchPreviousIssue() {
        val loaded = getLoadedValueOrNull() ?: return
        if (loaded.prevIssueLoading) return
        reduceLoadedState { markPrevIssueLoading() }
        try {
            processFetchIssue { state ->
                val issueIds = state.data.issueIdentifiers
                // Picks the identifier before the first loaded one. With B and C loaded this gives
                // A. With A loaded or nothing loaded the index is negative, so getOrNull gives
                // null.
                issueIds.getOrNull(issueIds.indexOfFirst { it in state.data.issuesData } - 1)
            }
        } finally {
            reduceLoadedState { clearPrevIssueLoading() }
        }
    }

    private suspend fun SimpleSyntax<ReplicaScreenState, ReplicaScreenSideEffect>.processFetchIssue(
        issueIdFun: suspend (ReplicaScreenState.Loaded) -> IssueIdentifier?
    ) {
        nullable {
            val loaded = getLoadedValueOrNull().bind()
            // This return leaves processFetchIssue entirely, so outside continuous mode neither
            // direction fetches.
            if (!loaded.continuousMode) return

            val issueId = issueIdFun(loaded).bind()
            // Checked before the download and again before the reduce, so a cancelled fetch writes
            // nothing.
            currentCoroutineContext().ensureActive()
            downloadIssue.invoke(issueId, loaded.data.contextIssueId)
                .onRight { issue ->
                    val pages = collectPages(issue.identifier, issue.replicaSpreads!!)
                    val spreads = collectSpreads(issue.identifier, issue.replicaSpreads!!)
                    val interstitialAd: TitleInterstitialAd? = interstitialAds(issue.titleId)
                    val title: Title = IssueTitleFinder.getAndSaveTitleForIssue(issue)
                    currentCoroutineContext().ensureActive()
                    reduceLoadedState {
                        // Built inside the reduce from the current state, so an issue added
                        // meanwhile by a fetch in the other direction is kept. No inserted pages
                        // or spreads are passed for the new issue.
                        val updatedIssuesData = HashMap(data.issuesData)
                        updatedIssuesData[issue.identifier] = ReplicaScreenData.IssueData(
                            issue = issue,
                            pageItems = pages,
                            spreadItems = spreads,
                            nextItemInterstitialAd = interstitialAd,
                            title = title
                        )
                        copy(
                            data = data.copy(issuesData = updatedIssuesData)
                        )
                    }
                }
                .onLeft { error ->
                    processDownloadError(error, issueId)
                }
        }
    }

    private suspend fun SimpleSyntax<ReplicaScreenState, ReplicaScreenSideEffect>.processDownloadError(
        error: DownloadIssueUseCase.Error,
        issueId: IssueIdentifier
    ) {
        // No network and general failure map to different message strings. Unlike Init, a failed
        // fetch shows a message and keeps the screen open.
        val messageRes = when (error) {
            is DownloadIssueUseCase.Error.NoNetworkConnection -> R.string.toastmsg_request_failed
            is DownloadIssueUseCase.Error.Fail -> R.string.toastmsg_issue_loading_error
        }
        postSideEffect(ReplicaScreenSideEffect.ShowMessage(appContext.getString(messageRes)))
    }

    private fun updateLastRead(identifier: IssueIdentifier) {
        // Writes the current time as the last-read date through the issue info cache writer. It is
        // called on every page selection.
        IssueInfoCache.getWriter(identifier)
            .setLastReadDate(DateTime.now())
            .commit()
    }
}
