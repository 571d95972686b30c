package se.synenia.media.reader.screens.titlesoverview

import androidx.fragment.app.FragmentManager
import se.synenia.media.reader.screens.startpage.ReselectableTab
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.uber.autodispose.AutoDispose.autoDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import se.synenia.media.reader.R
import se.synenia.media.reader.fragment.BaseFragment
import se.synenia.media.reader.screens.ContentList
import se.synenia.media.reader.screens.archive.ArchiveFragment
import se.synenia.media.reader.screens.titlepage.TitlePageFragment
import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.prenly.domain.model.Title
import se.synenia.prenly.domain.model.net.DataResult
import se.synenia.prenly.domain.model.net.jsonrpc.TitlesRequestParams

/**
 * The titles tab: the titles that have a title page; one opens its title page inside the tab (a
 * child fragment over the list; back returns to the list).
 */
class TitlesOverviewFragment : BaseFragment(), ReselectableTab {

    /**
     * The repository is looked up on first use, not when the fragment is constructed.
     */
    private val repository by lazy { RepositoryFactory.obtainRepo() }
    /**
     * Set in onCreateView; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var content: ContentList<Title>
        private set
    /**
     * The title asked for before the view existed; onViewCreated opens it once and clears it. A
     * later request before then replaces an earlier one.
     */
    private var pendingTitleId: Int? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A title without a name is labelled by its slug, or by an empty string when it has no
        // slug either.
        content = ContentList(requireContext()) { it.name ?: it.slug.orEmpty() }
        content.setOnItemClick { _, title -> launchOpenTitle(title.id) }
        return FrameLayout(requireContext()).apply {
            addView(content.view)
            // The title page container is added after the list, so it is drawn over it.
            addView(FrameLayout(context).apply { id = R.id.tab_content })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An open title page covers the list, so the list is hidden (also from accessibility) meanwhile.
        childFragmentManager.addOnBackStackChangedListener {
            content.view.visibility = if (childFragmentManager.backStackEntryCount > 0) View.GONE else View.VISIBLE
        }
        content.showLoading()
        // The subscription is disposed through lifecycleScopeProvider, so a late result does not
        // reach a destroyed view.
        repository.requestTitles(TitlesRequestParams(ArchiveFragment.NO_PREFERRED_TITLE))
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(autoDisposable(lifecycleScopeProvider))
            .subscribe(::showTitles)
        // Runs after the back-stack listener is registered, so a pending title page also hides the
        // list.
        pendingTitleId?.let(::launchOpenTitle)
        pendingTitleId = null
    }

    private fun showTitles(result: DataResult<List<Title>>) {
        if (result.indicatesSuccess()) {
            content.showItems(result.data.filter { it.isEnabledInTitlePages }.sortedBy { it.sortOrder })
        } else {
            content.showError()
        }
    }

    /** Opens the title page of [titleId]; before the tab has its view, once it has. */
    fun launchOpenTitle(titleId: Int) {
        // Without a view there is no tab_content container to hold the page yet.
        if (view == null) {
            pendingTitleId = titleId
            return
        }
        childFragmentManager.beginTransaction()
            .replace(R.id.tab_content, TitlePageFragment.newInstance(titleId), TITLE_PAGE_TAG)
            .addToBackStack(TITLE_PAGE_TAG)
            .commit()
    }

    /** Tapping the selected tab again goes back from a title page to the list. */
    override fun onReselected() {
        // Pops the title page entries together with anything above them. It does nothing when no
        // title page is open.
        childFragmentManager.popBackStack(TITLE_PAGE_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    /** The title page open in the tab, if any. */
    val openTitlePage: TitlePageFragment?
        get() = childFragmentManager.findFragmentByTag(TITLE_PAGE_TAG) as TitlePageFragment?

    companion object {
        private const val TITLE_PAGE_TAG = "title_page"

        @JvmStatic
        fun newInstance() = TitlesOverviewFragment()
    }
}
