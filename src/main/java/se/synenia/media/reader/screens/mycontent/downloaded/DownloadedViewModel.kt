/*
 * Builds the list of downloaded issues for display and forwards list actions to the issue manager.
 * It combines the downloaded issues, the issues currently opening and the download progress. Each
 * combination sorts the issues by download date, converts them to adapter items and wraps them in
 * a DownloadedState. showDownloads is true only when there are items. itemsStream then adds a
 * header with the pluralised count at the front. Opening goes through ApiRequestHandler, while
 * downloads and deletes go to the issue manager.
 */
package se.synenia.media.reader.screens.mycontent.downloaded

import android.app.Application
import androidx.lifecycle.viewModelScope
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import se.synenia.media.reader.activity.SyneniaReaderApplication
import se.synenia.media.reader.base.R
import se.synenia.media.reader.issuemanager.IssueManager
import se.synenia.media.reader.issuemanager.PrenlyIssueManager
import se.synenia.media.reader.net.apiRequestHandle.ApiRequestHandler
import se.synenia.media.reader.screens.adapter.ArchiveAdapterItemConverter
import se.synenia.media.reader.screens.adapter.PublicationPreviewAdapter
import se.synenia.media.reader.screens.adapter.items.HeaderArchiveItem
import se.synenia.media.reader.screens.adapter.items.PublicationPreviewAdapterItem
import se.synenia.media.reader.screens.adapter.items.PublicationPreviewBrowsableItem
import se.synenia.media.reader.screens.adapter.items.RemovableItem
import se.synenia.media.reader.service.issuedownloadservice.IssueDownloadService
import se.synenia.media.reader.utils.ArrayUtils
import se.synenia.media.reader.utils.AutoDisposeViewModel
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.IssueInfo

class DownloadedViewModel(application: Application) : AutoDisposeViewModel(application) {
    private val issueManager: IssueManager = PrenlyIssueManager.getInstance()
    private val itemConverter = ArchiveAdapterItemConverter()

    /**
     * combineLatest emits only after all three sources have emitted once. After that it emits
     * whenever any source emits, rebuilding the whole list from their latest values.
     */
    private val downloadedIssueStream: Flowable<DownloadedState> =
        Flowable.combineLatest(
        issueManager.downloadedIssuesStream(),
        issueManager.issuesOpeningFlow(),
        issueManager.issueDownloadStatusFlow,
        { issueInfos, currentlyOpening, downloadProgress ->
            val sortedIssues: List<IssueInfo> = DownloadedIssueInfoSorter.sortIssuesOnDownloadDate(issueInfos)
            // Every issue is converted with the same opening and progress snapshot, so a progress
            // change rebuilds all items.
            val menuItems: List<PublicationPreviewAdapterItem> =
                ArrayUtils.convert(sortedIssues) { issueInfo ->
                    itemConverter.issueInfoToAdapterItem(issueInfo, currentlyOpening, downloadProgress)
                }

            // showDownloads counts only the issue items, so an empty download list gives false
            // even though itemsStream still adds a header.
            return@combineLatest DownloadedState(menuItems.isNotEmpty(), menuItems)
        }
    ).distinctUntilChanged()

    var itemsStream: Flowable<DownloadedState> = (downloadedIssueStream.map {
            val resources = SyneniaReaderApplication.context.resources

            // The list is copied so the header can be added without changing the state's own list.
            val itemsWithHitlist = it.items.toMutableList()

            val downloadedCount = itemsWithHitlist.size
            // With three items the count is 3. It is passed twice: once to pick the plural form
            // and once as the format argument.
            val downloadedHeader =
                resources.getQuantityString(R.plurals.x_downloaded_publications_plural, downloadedCount, downloadedCount)
            // The header goes at index 0 with the fixed id HITS_ITEM_ID, so the emitted list is
            // one longer than the downloaded count.
            itemsWithHitlist.add(0, HeaderArchiveItem(downloadedHeader, HITS_ITEM_ID))

            it.copy(
                showDownloads = it.showDownloads,
                items = itemsWithHitlist,
            )
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())

    override fun requestScope(): CoroutineScope = viewModelScope

    fun deleteItemClicked(item: RemovableItem) {
        issueManager.deleteDownloadedIssue(item.issueIdentifier)
    }

    fun downloadItemClicked(item: PublicationPreviewBrowsableItem) {
        issueManager.downloadIssue(item.issueIdentifier)
    }

    /**
     * Deletion is not routed here; it is reached only through deleteItemClicked.
     */
    fun handleAction(action: PublicationPreviewAdapter.PublicationPreviewActions?) {
        when (action) {
            is PublicationPreviewAdapter.PublicationPreviewActions.OpenIssue -> {
                openIssueClicked(action.item.issueIdentifier)
            }
            is PublicationPreviewAdapter.PublicationPreviewActions.DownloadClickAction -> {
                downloadItemClicked(action.item)
            }
            else -> {}
        }
    }

    fun openIssueClicked(identifier: IssueIdentifier?) {
        ApiRequestHandler.postRequest {
            IssueDownloadService.forIssue(identifier).open()
        }
    }

    companion object {
        private const val HITS_ITEM_ID = 31431L
    }
}
