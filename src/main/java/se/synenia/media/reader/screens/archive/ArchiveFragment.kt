/*
 * Shows the archive as a ContentList of issues, loaded in two chained requests: first the titles,
 * then an issue collection for the titles visible in the archive. Results are handled on the main
 * thread and disposed with the fragment's lifecycle through AutoDispose. On success the issues are
 * shown newest first, and a tap hands an issue to IssueDownloadService.open. On a 401 or 403 an
 * extra login button appears, which asks the hosting activity to open the login page if it
 * implements ArchiveFragmentListener.
 */
package se.synenia.media.reader.screens.archive

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.uber.autodispose.AutoDispose.autoDisposable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import retrofit2.HttpException
import se.synenia.media.reader.R
import se.synenia.media.reader.fragment.BaseFragment
import se.synenia.media.reader.screens.ContentList
import se.synenia.media.reader.screens.archive.models.ArchiveItemData
import se.synenia.media.reader.service.issuedownloadservice.IssueDownloadService
import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.prenly.domain.model.IssueCollectionResult
import se.synenia.prenly.domain.model.IssueInfo
import se.synenia.prenly.domain.model.net.DataResult
import se.synenia.prenly.domain.model.net.jsonrpc.TitlesRequestParams

/** The archive tab: the issues of the titles shown in the archive, newest first; a tap opens one. */
class ArchiveFragment : BaseFragment() {

    /** The host opens the login page when the archive needs a logged-in user. */
    interface ArchiveFragmentListener {
        fun onOpenLoginPageButtonClicked()
    }

    private val repository by lazy { RepositoryFactory.obtainRepo() }
    lateinit var content: ContentList<IssueInfo>
        private set
    private lateinit var loginButton: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        content = ContentList(requireContext(), ArchiveItemData::label)
        loginButton = Button(requireContext()).apply {
            setText(R.string.settings_log_in)
            visibility = View.GONE
            setOnClickListener { (activity as? ArchiveFragmentListener)?.onOpenLoginPageButtonClicked() }
        }
        // Index 1 puts the button between the status line and the list, which are ContentList's
        // first two children.
        content.view.addView(loginButton, 1)
        content.setOnItemClick { _, issue -> IssueDownloadService.open(issue) }
        return content.view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loading starts only here, once both lateinit fields that load() uses are set.
        load()
    }

    /** Asks for the titles, then for the latest issues of those shown in the archive. */
    fun load() {
        content.showLoading()
        // Each load hides the login button again, so it shows only while the latest result is an
        // auth error.
        loginButton.visibility = View.GONE
        repository.requestTitles(TitlesRequestParams(NO_PREFERRED_TITLE))
            .flatMap { titles ->
                if (!titles.indicatesSuccess()) {
                    // A failed titles request is passed on as a failed issue collection with the
                    // same error, so showResult handles a single result type.
                    Observable.just(DataResult.failure<IssueCollectionResult>(titles.error))
                } else {
                    val titleIds = titles.data.filter { it.isVisibleInArchive }.map { it.id }
                    // No title in the archive: nothing to ask for (an empty list would mean all titles).
                    if (titleIds.isEmpty()) Observable.just(DataResult.success(IssueCollectionResult(emptyList())))
                    else repository.requestIssueCollection(titleIds, ISSUE_LIMIT, 0, null, null)
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(autoDisposable(lifecycleScopeProvider))
            .subscribe(::showResult)
    }

    private fun showResult(result: DataResult<IssueCollectionResult>) {
        if (result.indicatesSuccess()) {
            // ArchiveItemData sorts the issues newest first before they are shown.
            content.showItems(ArchiveItemData(result.data.issues).issues)
        } else {
            content.showError()
            val error = result.error
            // 401 and 403: the issues need a logged-in user with access.
            if (error is HttpException && (error.code() == 401 || error.code() == 403)) {
                loginButton.visibility = View.VISIBLE
            }
        }
    }

    companion object {
        const val NO_PREFERRED_TITLE = -1
        /**
         * The cap passed with every issue collection request.
         */
        private const val ISSUE_LIMIT = 50

        @JvmStatic
        fun newInstance() = ArchiveFragment()
    }
}
