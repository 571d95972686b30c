/*
 * Builds analytics events as parameter sets with EventBuilder and AnalyticsEvents, then sends each
 * one by writing it, with its event name, to the Android log under the tag ReaderAnalytics. The
 * add helpers fill a builder the caller passes in, so several events can share the same parameter
 * sets. The @JvmStatic methods can be called from Java as static methods.
 */
package se.synenia.media.reader.reporting

import se.synenia.prenly.domain.model.Article
import se.synenia.prenly.domain.model.Issue
import se.synenia.prenly.domain.model.ReplicaPage
import se.synenia.prenly.domain.model.Title
import android.util.Log
import unnamed.AnalyticsEvents
import unnamed.EventBuilder

object Analytics {
    /**
     * Page parameters are the title and issue ids, the issue's slug and publication date, and the
     * page number; the title id goes in twice, as title_uid and through putIdParameter as
     * title_id.
     */
    fun addReplicaPageParams(issue: Issue, page: ReplicaPage, builder: EventBuilder) {
        AnalyticsEvents.putParameter(builder, "title_uid", issue.titleId.toString())
        AnalyticsEvents.putParameter(builder, "publication_uid", issue.id)
        AnalyticsEvents.putParameter(builder, "publication_slug", issue.slug)
        // A missing publication date is passed on as null rather than as the text "null".
        AnalyticsEvents.putParameter(builder, "publication_date", issue.publicationDate?.toString())
        AnalyticsEvents.putParameter(builder, "page_number", page.pageNumber.toString())
        AnalyticsEvents.putIdParameter(builder, "title_id", issue.titleId.toString())
    }

    /**
     * Article parameters are joined by the issue's id, date and title; article_id repeats the
     * article id, added through putIdParameter.
     */
    fun addArticleParams(issue: Issue, article: Article, builder: EventBuilder) {
        AnalyticsEvents.putParameter(builder, "article_uid", article.id.toString())
        AnalyticsEvents.putParameter(builder, "article_name", article.name)
        AnalyticsEvents.putParameter(builder, "article_slug", article.slug)
        AnalyticsEvents.putParameter(builder, "section_slug", article.sectionSlug)
        AnalyticsEvents.putParameter(builder, "publication_uid", issue.id)
        AnalyticsEvents.putParameter(builder, "publication_date", issue.publicationDate?.toString())
        AnalyticsEvents.putParameter(builder, "title_uid", issue.titleId.toString())
        AnalyticsEvents.putIdParameter(builder, "article_id", article.id.toString())
    }

    fun sendReplicaPageOpen(issue: Issue, page: ReplicaPage) {
        val builder = EventBuilder()
        addReplicaPageParams(issue, page, builder)
        Log.i("ReaderAnalytics", "replica_page_open ${builder.parameters}")
    }

    @JvmStatic
    fun sendFavoriteTitleAdd(title: Title) = sendTitleEvent("favorite_title_add", title)

    @JvmStatic
    fun sendFavoriteTitleRemove(title: Title) = sendTitleEvent("favorite_title_remove", title)

    @JvmStatic
    fun sendAppOpen(notificationsEnabled: Boolean) {
        val builder = EventBuilder()
        AnalyticsEvents.putParameter(builder, "notifications_enabled", notificationsEnabled.toString())
        Log.i("ReaderAnalytics", "app_open ${builder.parameters}")
    }

    /**
     * sentAt is logged as its raw number, without formatting.
     */
    @JvmStatic
    fun sendPushMessageOpen(uid: String?, sentAt: Long, title: String?, body: String?) {
        val builder = EventBuilder()
        AnalyticsEvents.putParameter(builder, "push_uid", uid)
        AnalyticsEvents.putParameter(builder, "push_sent_at", sentAt.toString())
        AnalyticsEvents.putParameter(builder, "push_title", title)
        AnalyticsEvents.putParameter(builder, "push_body", body)
        Log.i("ReaderAnalytics", "push_message_open ${builder.parameters}")
    }

    /** Events go to the log ("ReaderAnalytics"), as the repository's do. */
    private fun sendTitleEvent(name: String, title: Title) {
        // The favourite add and remove events both go through here, so they carry the same title
        // parameters under their own event names.
        val builder = EventBuilder()
        AnalyticsEvents.putParameter(builder, "title_uid", title.id.toString())
        AnalyticsEvents.putParameter(builder, "title_slug", title.slug)
        AnalyticsEvents.putIdParameter(builder, "title_id", title.id.toString())
        Log.i("ReaderAnalytics", "$name ${builder.parameters}")
    }
}
