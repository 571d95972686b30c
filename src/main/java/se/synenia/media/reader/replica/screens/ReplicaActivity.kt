/*
 * Shows an issue's replica in a ViewPager2 whose items, position and progress come from
 * ReplicaViewModel's state. onCreate turns the intent extras into the Init action that the view
 * model is made with. Pager selections and idle scrolls go back to it as actions. While the screen
 * is started, every state is rendered and every side effect is handled: these open the overview or
 * the article reader, show toasts or close the screen. The overview is started for a result, which
 * comes back as actions that switch the issue, the spread or the interstitial ad.
 */
package se.synenia.media.reader.replica.screens

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.content.IntentCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager2.widget.ViewPager2
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import se.synenia.media.reader.R
import se.synenia.media.reader.activity.ArticleReaderActivity
import se.synenia.media.reader.activity.ReadingModeActivity
import se.synenia.media.reader.replica.ReplicaSearchBoxes
import se.synenia.media.reader.replica.screens.state.ReplicaScreenAction
import se.synenia.media.reader.replica.screens.state.ReplicaScreenMode
import se.synenia.media.reader.replica.screens.state.ReplicaScreenSideEffect
import se.synenia.media.reader.replica.screens.state.ReplicaScreenState
import se.synenia.media.reader.replica.screens.state.ReplicaSubDestination
import se.synenia.media.reader.screens.replicaoverview.ReplicaOverviewActivity
import se.synenia.prenly.domain.model.IssueIdentifier

/**
 * The replica reader: the issue's pages (or spreads, in landscape) in a pager, driven by ReplicaViewModel; the
 * overview, the article reader and messages come from its side effects.
 */
class ReplicaActivity : ReadingModeActivity() {
    /**
     * Must be set before viewModel is first read, because the view model's parameters are built
     * from it; onCreate assigns it before any use.
     */
    private lateinit var init: ReplicaScreenAction.Init
    /**
     * Koin keeps the view model across recreation, so on a rotated or recreated activity the
     * existing instance is reused and this Init is not processed again.
     */
    private val viewModel: ReplicaViewModel by viewModel { parametersOf(ReplicaViewModel.Params(init)) }
    private lateinit var pager: ViewPager2
    private lateinit var progress: View
    private lateinit var adapter: ReplicaPagerAdapter

    /** One page at a time in portrait, whole spreads in landscape. */
    private val mode: ReplicaScreenMode
        get() = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) ReplicaScreenMode.Spread else ReplicaScreenMode.Page

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_replica)
        // The issue extra is required: the !! throws when it is missing. Both intent builders in
        // the companion always put it.
        val issue = IntentCompat.getSerializableExtra(intent, EXTRA_ISSUE, IssueIdentifier::class.java)!!
        // Only startActivityWithDestinationIntent puts a destination; for startActivityIntent it
        // is null.
        val destination = IntentCompat.getSerializableExtra(intent, EXTRA_DESTINATION, ReplicaSubDestination::class.java)
        // The takeIf calls turn sentinel values into null. A missing spread reads as -1 and
        // becomes null, and so does a -1 from ReplicaNavigationHelper when the part has no spread.
        // A page of 0 or less also becomes null, so EXTRA_PAGE 3 gives 3 and a missing page gives
        // 0 and then null.
        init = ReplicaScreenAction.Init(
            contextIssueIdentifier = IntentCompat.getSerializableExtra(intent, EXTRA_CONTEXT_ISSUE, IssueIdentifier::class.java) ?: issue,
            issueIdentifier = issue,
            // Article 0 is what an issue opened without an article carries (IssueDownloadService): no article.
            initArticleId = (destination as? ReplicaSubDestination.Article)?.articleId?.takeIf { it > 0 },
            initSpreadId = intent.getIntExtra(EXTRA_SPREAD, -1).takeIf { it >= 0 },
            initPageNumber = intent.getIntExtra(EXTRA_PAGE, 0).takeIf { it > 0 },
            searchBoxes = IntentCompat.getSerializableExtra(intent, EXTRA_SEARCH_BOXES, ReplicaSearchBoxes::class.java),
            firstTime = savedInstanceState == null,
            initDestination = destination,
        )
        progress = requireViewById(R.id.replica_progress)
        pager = requireViewById(R.id.replica_pager)
        // Article taps open in the loaded state's context issue, and in the tapped issue itself
        // while nothing is loaded yet.
        adapter = ReplicaPagerAdapter(get()) { issueId, articleId -> openArticle(contextIssue() ?: issueId, issueId, articleId) }
        pager.adapter = adapter
        pager.registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {
                // The mode goes with each position because positions index the page list in
                // portrait and the spread list in landscape.
                override fun onPageSelected(position: Int) {
                    viewModel.process(ReplicaScreenAction.OnPageSelected(mode, position))
                }

                override fun onPageScrollStateChanged(state: Int) {
                    // Sent only once a scroll settles, not for dragging or settling states.
                    if (state == ViewPager2.SCROLL_STATE_IDLE) viewModel.process(ReplicaScreenAction.OnPageStateIdle(mode))
                }
            },
        )
        requireViewById<View>(R.id.replica_overview_button).setOnClickListener {
            // The button does nothing until the state is Loaded.
            val loaded = viewModel.container.stateFlow.value as? ReplicaScreenState.Loaded ?: return@setOnClickListener
            // Spread mode is used whatever the orientation, so the issue is the one the spread
            // list is showing.
            openOverview(loaded.data.contextIssueId, loaded.currentIssueData(ReplicaScreenMode.Spread).issue.identifier)
        }
        lifecycleScope.launch {
            // Collection stops when the screen stops and restarts on start. The state flow then
            // gives its current value again, so the screen is re-rendered.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Started in its own coroutine because collecting the side effect flow below
                // suspends and never returns.
                launch { viewModel.container.stateFlow.collect(::render) }
                viewModel.container.sideEffectFlow.collect(::handle)
            }
        }
    }

    /**
     * Null while the state is not Loaded.
     */
    private fun contextIssue() = (viewModel.container.stateFlow.value as? ReplicaScreenState.Loaded)?.data?.contextIssueId

    private fun render(state: ReplicaScreenState) {
        if (state !is ReplicaScreenState.Loaded) {
            progress.visibility = View.VISIBLE
            return
        }
        progress.visibility = View.GONE
        // The adapter only rebinds when the new list differs from the one it has.
        adapter.items = state.replicaItems(mode)
        val position = state.adapterPositionData(mode).position.value
        // The guard avoids a needless jump. Each setCurrentItem also fires onPageSelected, which
        // sends the position back to the view model.
        if (pager.currentItem != position) pager.setCurrentItem(position, false)
    }

    private fun handle(effect: ReplicaScreenSideEffect) {
        when (effect) {
            is ReplicaScreenSideEffect.SetProgressBarVisibility -> progress.visibility = if (effect.visible) View.VISIBLE else View.GONE
            is ReplicaScreenSideEffect.OpenOverview -> openOverview(effect.contextIssueId, effect.issueId)
            is ReplicaScreenSideEffect.OpenArticle -> openArticle(effect.contextIssueId, effect.issueId, effect.articleId)
            ReplicaScreenSideEffect.CloseScreen -> {
                // The processor closes the screen only when the issue can't be had.
                Toast.makeText(this, R.string.toastmsg_issue_loading_error, Toast.LENGTH_LONG).show()
                finish()
            }
            // Re-renders from the current state value at once, without waiting for a new state to
            // be emitted.
            ReplicaScreenSideEffect.OnArticleUpdated -> render(viewModel.container.stateFlow.value)
            is ReplicaScreenSideEffect.ShowMessage -> Toast.makeText(this, effect.message, Toast.LENGTH_LONG).show()
        }
    }

    private fun openArticle(contextIssueId: IssueIdentifier, issueId: IssueIdentifier, articleId: Int) {
        startActivity(ArticleReaderActivity.buildActivityIntent(this, contextIssueId, issueId, articleId, null))
    }

    /** At the current spread, or at the ad when an interstitial is showing. */
    private fun openOverview(contextIssueId: IssueIdentifier, issueId: IssueIdentifier) {
        // Does nothing while the state is not Loaded, which also covers the side effect path.
        val loaded = viewModel.container.stateFlow.value as? ReplicaScreenState.Loaded ?: return
        val item = loaded.currentReplicaItem(ReplicaScreenMode.Spread)
        // Only the first of the interstitial's ads is used; with an empty ad list the spread
        // branch below is taken.
        val ad = (item as? InterstitialItem)?.ad?.interstitialAds?.firstOrNull()
        val intent = if (ad != null) {
            // Passes the ad id together with the current position in Page mode, not in Spread
            // mode.
            ReplicaOverviewActivity.startActivityWithInterstitialAd(
                this, contextIssueId, issueId, ad.id, loaded.adapterPositionData(ReplicaScreenMode.Page).position.value,
            )
        } else {
            // item.index is the item's place among its issue's spread items. An InterstitialItem
            // with no ads reaches here with -1.
            ReplicaOverviewActivity.startActivityIntent(this, contextIssueId, issueId, item.index)
        }
        // The answer arrives in onActivityResult under the same request code.
        startActivityForResult(intent, ReplicaOverviewActivity.REQUEST_SPREAD_POS)
    }

    @Deprecated("The overview answers through its activity result")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other requests, cancelled results and results without data are ignored.
        if (requestCode != ReplicaOverviewActivity.REQUEST_SPREAD_POS || resultCode != Activity.RESULT_OK || data == null) return
        // A result without an issue identifier changes nothing.
        val issue = IntentCompat.getSerializableExtra(data, ReplicaOverviewActivity.RESULT_ISSUE_IDENTIFIER, IssueIdentifier::class.java) ?: return
        val loaded = viewModel.container.stateFlow.value as? ReplicaScreenState.Loaded
        // Switches the issue only when it differs from the one currently shown in Spread mode.
        // While not Loaded, no switch is sent, but the spread or ad action below still is.
        if (loaded != null && loaded.currentIssueData(ReplicaScreenMode.Spread).issue.identifier != issue) {
            viewModel.process(ReplicaScreenAction.ShowReplicaIssue(issue))
        }
        if (data.hasExtra(ReplicaOverviewActivity.RESULT_INTERSTITIAL_AD)) {
            viewModel.process(ReplicaScreenAction.ShowInterstitialAd(issue))
        } else {
            // A result without a spread id falls back to spread 0.
            viewModel.process(ReplicaScreenAction.ShowReplicaSpread(data.getIntExtra(ReplicaOverviewActivity.RESULT_SPREAD_ID, 0)))
        }
    }

    companion object {
        /**
         * These keys are shared by the builders below and onCreate; a key changed in one place is
         * no longer read in the other.
         */
        const val EXTRA_CONTEXT_ISSUE = "context_issue"
        const val EXTRA_ISSUE = "issue"
        const val EXTRA_DESTINATION = "destination"
        const val EXTRA_SPREAD = "spread"
        const val EXTRA_PAGE = "page"
        const val EXTRA_SEARCH_BOXES = "search_boxes"

        /** The initializer ServiceFactory hands out for the lazy value this class holds. */
        @JvmStatic
        fun lazyInit(): Any = Any()

        /**
         * Puts no spread or page, so onCreate reads -1 and 0 and treats both as none.
         */
        @JvmStatic
        fun startActivityWithDestinationIntent(
            context: Context,
            contextIssueIdentifier: IssueIdentifier,
            issueIdentifier: IssueIdentifier,
            destination: ReplicaSubDestination,
        ): Intent =
            Intent(context, ReplicaActivity::class.java)
                .putExtra(EXTRA_CONTEXT_ISSUE, contextIssueIdentifier)
                .putExtra(EXTRA_ISSUE, issueIdentifier)
                .putExtra(EXTRA_DESTINATION, destination)

        /**
         * Puts no destination, so the reader opens at spreadId or pageNr. A spreadId of -1 or a
         * pageNr of 0 or less counts as not given.
         */
        @JvmStatic
        fun startActivityIntent(
            context: Context,
            contextIssueIdentifier: IssueIdentifier,
            issueIdentifier: IssueIdentifier,
            spreadId: Int,
            pageNr: Int,
            searchBoxes: ReplicaSearchBoxes?,
        ): Intent =
            Intent(context, ReplicaActivity::class.java)
                .putExtra(EXTRA_CONTEXT_ISSUE, contextIssueIdentifier)
                .putExtra(EXTRA_ISSUE, issueIdentifier)
                .putExtra(EXTRA_SPREAD, spreadId)
                .putExtra(EXTRA_PAGE, pageNr)
                .putExtra(EXTRA_SEARCH_BOXES, searchBoxes)
    }
}
