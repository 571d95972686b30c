/*
 * Routes taps from a publication preview list to issue actions and exposes whether favorites are
 * enabled. handleAction sends an open action to openIssueClicked, which opens the issue through
 * IssueDownloadService inside ApiRequestHandler.postRequest. It sends a download action straight
 * to the shared issue manager. Any other action, or null, is ignored. The favorites flag comes
 * from the configuration repository.
 */
package se.synenia.media.reader.screens.mycontent

import android.app.Application
import androidx.lifecycle.viewModelScope
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.CoroutineScope
import se.synenia.media.reader.issuemanager.IssueManager
import se.synenia.media.reader.issuemanager.PrenlyIssueManager
import se.synenia.media.reader.net.apiRequestHandle.ApiRequestHandler
import se.synenia.media.reader.screens.adapter.PublicationPreviewAdapter
import se.synenia.media.reader.screens.adapter.items.PublicationPreviewBrowsableItem
import se.synenia.media.reader.service.issuedownloadservice.IssueDownloadService
import se.synenia.media.reader.utils.AutoDisposeViewModel
import se.synenia.media.reader.utils.ConfigurationRepositoryFactory
import se.synenia.prenly.domain.model.IssueIdentifier

class MyContentViewModel(application: Application) : AutoDisposeViewModel(application) {
    private val configurationRepository = ConfigurationRepositoryFactory.getRepo()
    private val issueManager: IssueManager = PrenlyIssueManager.getInstance()

    /**
     * The flag is delivered on the Android main thread, so subscribers can update views directly
     * from each value.
     */
    val favoritesEnabledStream: Flowable<Boolean> = configurationRepository.favoritesEnabled
        .observeOn(AndroidSchedulers.mainThread())

    override fun requestScope(): CoroutineScope = viewModelScope

    fun downloadItemClicked(item: PublicationPreviewBrowsableItem) {
        issueManager.downloadIssue(item.issueIdentifier)
    }

    fun handleAction(action: PublicationPreviewAdapter.PublicationPreviewActions?) {
        // A null action matches neither branch and falls to the empty else, so nothing happens.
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
        // The open call runs inside the lambda passed to postRequest rather than directly here. A
        // null identifier is passed to forIssue unchanged.
        ApiRequestHandler.postRequest {
            IssueDownloadService.forIssue(identifier).open()
        }
    }
}
