/*
 * Runs one of many behaviours behind a single one-argument function type, with the behaviour
 * chosen by caseIndex when the object is built. primary and secondary hold values captured ahead
 * of time, and p1 is the argument supplied when the function is called. Cases 0 to 7 match a queue
 * item or forward to player, consent, analytics, podcast and custom-tab helpers. Cases 8 to 15
 * copy fields from a params object into an EventDataBuilder as named parameters and ignore
 * primary. Case 16 and the fallback turn a SuccessResponse holding JSON into an Issue or a title
 * group list and persist it through the repository.
 */
package unnamed

import android.content.Context
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.session.MediaSessionCompat
import kotlinx.serialization.json.Json
import se.synenia.media.reader.activity.AudioQueueAdapter
import se.synenia.media.reader.audio.AudioMaxiPlayerView
import se.synenia.media.reader.audio.AudioPlayerViewModel
import se.synenia.media.reader.audio.AudioPlayerView
import se.synenia.media.reader.audio.handleAudioPlayerUiEvent
import se.synenia.media.reader.consentmanagement.PrenlyConsentStorage
import se.synenia.media.reader.consentmanagement.ui.dialog.PrenlyCmpSettingsDialog
import se.synenia.media.reader.reporting.Analytics
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsViewModel
import se.synenia.media.reader.screens.podcastdetails.PodcastEpisodeItem
import se.synenia.media.reader.utils.TitleGroupUtil
import se.synenia.media.reader.web.openCustomTab
import se.synenia.prenly.domain.consentmanagement.PrenlyCmp
import se.synenia.prenly.domain.model.Article
import se.synenia.prenly.domain.model.Issue
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.IssueInfo
import se.synenia.prenly.domain.model.ReplicaPage
import se.synenia.prenly.domain.serialization.defaultJson

/**
 * Callers must pair caseIndex with primary and secondary of the types that branch casts to; a
 * mismatch shows up only as a ClassCastException on invoke, not at construction.
 */
class DispatchingLambda(
    @JvmField val caseIndex: Int,
    @JvmField val primary: Any?,
    @JvmField val secondary: Any?,
) : (Any?) -> Any? {
    /**
     * Returns whatever the selected branch yields: a Boolean for case 0, Unit for cases 8 to 15,
     * an Issue for case 16, the parsed list for the fallback, and the callee's own result for
     * cases 1 to 7.
     */
    override fun invoke(p1: Any?): Any? {
        return when (caseIndex) {
            0 -> {
                // Matches queue items by media id
                val description = secondary as MediaDescriptionCompat
                val item = p1 as MediaSessionCompat.QueueItem
                // Two null media ids also count as a match, since == on nullable strings treats
                // null and null as equal.
                item.description.mediaId == description.mediaId
            }
            // p1 is cast to a nullable Int, so a null position is passed on to onQueueItemSelected
            // rather than failing here.
            1 -> AudioMaxiPlayerView.onQueueItemSelected(primary as AudioQueueAdapter, secondary as AudioMaxiPlayerView, p1 as Int?)
            2 -> handleAudioPlayerUiEvent(primary as Context, secondary as AudioPlayerView, p1 as AudioPlayerViewModel.AudioPlayerUiEvent)
            3 -> PrenlyCmpSettingsDialog.updateConsentStorage(primary as PrenlyCmp, secondary as List<*>, p1 as PrenlyConsentStorage)
            4 -> Analytics.addReplicaPageParams(primary as Issue, secondary as ReplicaPage, p1 as EventBuilder)
            5 -> Analytics.addArticleParams(primary as Issue, secondary as Article, p1 as EventBuilder)
            6 -> PodcastDetailsViewModel.onEpisodeResult(primary as PodcastEpisodeItem, secondary as PodcastDetailsViewModel, p1 as String)
            // The casts only check that primary and secondary are one-argument functions; the
            // Intent and Uri parameter types are not verified at runtime.
            7 -> openCustomTab(primary as (android.content.Intent) -> Unit, secondary as (android.net.Uri) -> Unit, p1 as BrowserConfig)
            8 -> {
                val params = secondary as ReplicaBoxLinkClickParams
                val eventData = p1 as EventDataBuilder
                AnalyticsEvents.putParameter(eventData, "destination_url", params.destinationUrl)
                // The external link id is written only when it is present, while every other field
                // is written unconditionally.
                params.externalLinkId?.let { AnalyticsEvents.putParameter(eventData, "external_link_id", it) }
                AnalyticsEvents.putParameter(eventData, "title_slug", params.titleSlug)
                AnalyticsEvents.putParameter(eventData, "title_uid", params.titleUid)
                AnalyticsEvents.putParameter(eventData, "publication_date", params.publicationDate)
                AnalyticsEvents.putParameter(eventData, "publication_slug", params.publicationSlug)
                AnalyticsEvents.putParameter(eventData, "publication_uid", params.publicationUid)
                AnalyticsEvents.putParameter(eventData, "page_number", params.pageNumber.toString())
                Unit
            }
            9 -> {
                val params = secondary as ReplicaPageOpenParams
                val eventData = p1 as EventDataBuilder
                AnalyticsEvents.putParameter(eventData, "title_uid", params.titleUid)
                AnalyticsEvents.putParameter(eventData, "title_slug", params.titleSlug)
                AnalyticsEvents.putParameter(eventData, "publication_uid", params.publicationUid)
                AnalyticsEvents.putParameter(eventData, "publication_slug", params.publicationSlug)
                AnalyticsEvents.putParameter(eventData, "page_number", params.pageNumber.toString())
                AnalyticsEvents.putParameter(eventData, "part_slug", params.partSlug)
                AnalyticsEvents.putParameter(eventData, "publication_date", params.publicationDate)
                // The title and publication uids are sent twice: once as plain parameters above
                // and again through putIdParameter under the _id keys.
                AnalyticsEvents.putIdParameter(eventData, "title_id", params.titleUid)
                AnalyticsEvents.putIdParameter(eventData, "publication_id", params.publicationUid)
                Unit
            }
            10 -> {
                val params = secondary as BannerClickParams
                val eventData = p1 as EventDataBuilder
                AnalyticsEvents.putParameter(eventData, "banner_type", params.bannerType)
                AnalyticsEvents.putParameter(eventData, "destination_url", params.destinationUrl)
                Unit
            }
            11 -> {
                val params = secondary as TitleOpenParams
                val eventData = p1 as EventDataBuilder
                AnalyticsEvents.putParameter(eventData, "title_uid", params.titleUid)
                AnalyticsEvents.putParameter(eventData, "title_slug", params.titleSlug)
                AnalyticsEvents.putIdParameter(eventData, "title_id", params.titleUid)
                Unit
            }
            12 -> {
                val params = secondary as PushNotificationOpenParams
                val eventData = p1 as EventDataBuilder
                AnalyticsEvents.putParameter(eventData, "push_notification_uid", params.pushNotificationUid)
                AnalyticsEvents.putParameter(eventData, "push_notification_sent_at", params.pushNotificationSentAt)
                AnalyticsEvents.putParameter(eventData, "message_title", params.messageTitle ?: "")
                AnalyticsEvents.putParameter(eventData, "message_body", params.messageBody)
                Unit
            }
            13 -> {
                val params = secondary as ArticleOpenParams
                val eventData = p1 as EventDataBuilder
                AnalyticsEvents.putParameter(eventData, "article_uid", params.articleUid)
                // The article name and external id are optional and are skipped when null, unlike
                // the other fields.
                params.articleName?.let { n -> AnalyticsEvents.putParameter(eventData, "article_name", n) }
                AnalyticsEvents.putParameter(eventData, "article_slug", params.articleSlug)
                params.articleExternalId?.let { n -> AnalyticsEvents.putParameter(eventData, "article_external_id", n) }
                AnalyticsEvents.putParameter(eventData, "publication_uid", params.publicationUid)
                AnalyticsEvents.putParameter(eventData, "publication_slug", params.publicationSlug)
                AnalyticsEvents.putParameter(eventData, "publication_date", params.publicationDate)
                AnalyticsEvents.putParameter(eventData, "section_slug", params.sectionSlug)
                AnalyticsEvents.putParameter(eventData, "title_uid", params.titleUid)
                AnalyticsEvents.putParameter(eventData, "title_slug", params.titleSlug)
                AnalyticsEvents.putIdParameter(eventData, "article_id", params.articleUid)
                AnalyticsEvents.putIdParameter(eventData, "publication_id", params.publicationUid)
                Unit
            }
            14 -> {
                val params = secondary as AppOpenParams
                val eventData = p1 as EventDataBuilder
                // The boolean is sent as text, "1" for true and "0" for false.
                AnalyticsEvents.putParameter(eventData, "push_notifications_enabled", if (params.pushNotificationsEnabled) "1" else "0")
                Unit
            }
            // Writes a single parameter; primary is not used in this case.
            15 -> { AnalyticsEvents.putParameter(p1 as EventDataBuilder, "external_url", (secondary as ExternalUrlClickedParams).externalUrl); Unit }
            16 -> {
                val repository = primary as PrenlyRepositoryImpl
                val identifier = secondary as IssueIdentifier
                val successResponse = p1 as SuccessResponse
                // data must be a String, or the cast throws. Decoding runs outside the try, so
                // malformed JSON propagates out of invoke instead of being logged.
                val json = successResponse.data as String
                val issue = Json.defaultJson.decodeFromString(Issue.serializer(), json)
                try {
                    val cached = repository.storageUtilsProvider.loadIssueFromDisk(identifier)
                    // An unchanged issue on disk is kept as is
                    if (cached != null && cached.lastModified != null && issue.lastModified == cached.lastModified) {
                        // This early return gives back the freshly decoded issue without the
                        // titleId copy, and it skips the cache update and disk write below.
                        return issue
                    }
                } catch (e: Exception) {
                    // A failed disk read is only logged. Execution then carries on as if nothing
                    // were cached, so the issue is rewritten to disk.
                    ErrorLogger.logError()
                }
                val cache = repository.issueCacheProvider
                // Uses the cached IssueInfo when one exists. Otherwise it builds one from the
                // decoded issue and stores it, so later calls for the same identifier find it.
                val issueInfo = cache.get(identifier) ?: IssueInfo(issue).also { cache.update(it) }
                // The titleId is taken from the IssueInfo, so a reused cache entry decides the
                // value on the returned issue.
                val issueWithTitleId = issue.copy(_titleId = issueInfo.titleId)
                // The raw JSON string, not the copied issue, is what gets written, keyed by the
                // IssueInfo's identifier.
                repository.storageUtilsProvider.saveIssueToDisk(issueInfo.identifier, json, issueInfo)
                issueWithTitleId
            }
            else -> {
                // This branch is reached for every caseIndex not listed above, including negative
                // values and values above 16.
                val repository = primary as PrenlyRepositoryImpl
                val titles = secondary as List<*>?
                val successResponse = p1 as SuccessResponse
                val json = successResponse.data as String
                // The JSON is saved before it is parsed, so it is stored even if parsing then
                // throws.
                repository.storageUtilsProvider.saveTitleGroupList(json)
                // A null titles list selects the parser that takes no titles; otherwise the list
                // is passed to readJsonList.
                if (titles == null) TitleGroupUtil.readJsonListWithoutTitles(json) else TitleGroupUtil.readJsonList(json, titles)
            }
        }
    }
}
