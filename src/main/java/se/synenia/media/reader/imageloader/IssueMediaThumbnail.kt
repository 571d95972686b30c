package se.synenia.media.reader.imageloader

import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.Media

/** A media file of an issue, shown as a thumbnail. */
data class IssueMediaThumbnail(val issueIdentifier: IssueIdentifier, val media: Media)
