package se.synenia.media.reader.screens.adapter.items

import se.synenia.prenly.domain.model.IssueIdentifier

/** A row whose issue can be removed from the device. */
interface RemovableItem {
    /**
     * Identifies the issue that a remove action deletes.
     */
    val issueIdentifier: IssueIdentifier
}
