/*
 * Shows one title's page as a list with a header, a favorite button and a retry button, all driven
 * by TitlePageViewModel's state stream. onViewCreated subscribes render to the stream for the
 * view's lifetime. It starts a load only while no title is loaded, so a recreated view reuses the
 * view model's state. Issue taps ask the view model to check access, passing this fragment as the
 * Callback and offerRetry to show the retry button. The retry paths end in reset, which loads the
 * page again.
 */
package se.synenia.media.reader.screens.titlepage

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.uber.autodispose.AutoDispose.autoDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import org.koin.core.context.GlobalContext
import se.synenia.media.reader.R
import se.synenia.media.reader.fragment.BaseFragment
import se.synenia.media.reader.screens.ContentList
import se.synenia.media.reader.screens.archive.models.ArchiveItemData
import se.synenia.media.reader.thread.EventBus
import se.synenia.media.reader.titlemanager.TitleManager
import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.prenly.domain.model.IssueInfo
import unnamed.Callback

/**
 * One title's page: its name, a favorite toggle (where favorites are available) and its latest
 * issues. As the [Callback] of its retries, [reset] loads the page again.
 */
class TitlePageFragment : BaseFragment(), Callback {

    /**
     * Scoped to this fragment, so the view model and its loaded state outlive view recreation. The
     * arguments must already be set, as newInstance does, before first use.
     */
    val viewModel: TitlePageViewModel by lazy {
        val titleId = requireArguments().getInt(ARG_TITLE_ID)
        ViewModelProvider(this, viewModelFactory {
            initializer {
                TitlePageViewModel(
                    titleId,
                    RepositoryFactory.obtainRepo(),
                    GlobalContext.get().getOrNull<TitleManager>(),
                    EventBus.getDefault(),
                )
            }
        })[TitlePageViewModel::class.java]
    }
    lateinit var content: ContentList<IssueInfo>
        private set
    private lateinit var header: TextView
    private lateinit var favoriteButton: Button
    private lateinit var retryButton: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        content = ContentList(context, ArchiveItemData::label)
        header = TextView(context).apply { setPadding(32, 32, 32, 16) }
        favoriteButton = Button(context).apply { setOnClickListener { viewModel.toggleFavorite() } }
        retryButton = Button(context).apply { setText(R.string.connection_error_retry) }
        // Insertion order matters. The header at 0 and the favorite button at 1 go above the
        // list's own children. The retry button at 3 needs at least one other child already in the
        // view.
        content.view.addView(header, 0)
        content.view.addView(favoriteButton, 1)
        content.view.addView(retryButton, 3)
        // Fails other than with a 403 show the retry button through offerRetry; a 403 goes to the
        // host with a retry that resets this fragment.
        content.setOnItemClick { _, issue -> viewModel.checkIssueAccess(issue, this, ::offerRetry) }
        // Opaque and touch-absorbing: the page may be shown over another list (titles overview).
        content.view.setBackgroundColor(Color.WHITE)
        content.view.isClickable = true
        return content.view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.stateStream.observeOn(AndroidSchedulers.mainThread())
            .`as`(autoDisposable(lifecycleScopeProvider))
            .subscribe(::render)
        // A title already in the state means the view model survived a view recreation, so the
        // page is not fetched again.
        if (viewModel.state.title == null) viewModel.pageLoad()
    }

    private fun render(state: TitlePageState) {
        header.text = state.title?.name
        // The toggle needs both a title manager, which is what canToggleFavorite reflects, and a
        // loaded title.
        favoriteButton.visibility = if (state.canToggleFavorite && state.title != null) View.VISIBLE else View.GONE
        favoriteButton.setText(if (state.isFavorite) R.string.title_page_remove_favorite else R.string.title_page_add_favorite)
        // Hidden on each render. The failed branch below shows it again with a page-load retry,
        // and a later issue access failure can also show it.
        retryButton.visibility = View.GONE
        when {
            state.loading -> content.showLoading()
            state.failed -> {
                content.showError()
                offerRetry(TitlePageDispatcher(this, TitlePageViewModel.RETRY_PAGE_LOAD))
            }
            else -> content.showItems(state.items?.issues.orEmpty())
        }
    }

    private fun offerRetry(retry: Runnable) {
        // Replaces any earlier listener, so the button runs the most recently offered retry.
        retryButton.setOnClickListener { retry.run() }
        retryButton.visibility = View.VISIBLE
    }

    /** An issue changed in place: its row is redrawn. */
    override fun onChanged(position: Int, payload: Any?) {
        content.refresh()
    }

    /**
     * RetryAfterAccess, RetryAfterFailure and runCallback all call this. It puts the state back to
     * loading and fetches the title and issues again.
     */
    override fun reset() {
        viewModel.pageLoad()
    }

    companion object {
        const val ARG_TITLE_ID = "arg_title_id"

        @JvmStatic
        fun newInstance(titleId: Int) = TitlePageFragment().apply {
            arguments = Bundle().apply { putInt(ARG_TITLE_ID, titleId) }
        }

        /** The fragment's own retry (after the page failed to load): the page loads again. */
        @JvmStatic
        fun runCallback(target: Callback) {
            target.reset()
        }

        /** The initializer ServiceFactory gives a lazy of this class: a plain object. */
        @JvmStatic
        fun lazyInit(): Any = Any()
    }
}
