/*
 * Immutable argument bundles for analytics events. Each pairs an event's identifiers, such as
 * title, publication, article or push uids and slugs, with context such as a page number, a date
 * or a destination URL. They have no behavior beyond data-class equality and copy. Nullable fields
 * are those an event may lack, such as an external link id, an article name or a message title.
 */
package unnamed

data class ReplicaBoxLinkClickParams(
    val destinationUrl: String,
    val externalLinkId: String?,
    val titleSlug: String,
    val titleUid: String,
    val publicationDate: String,
    val publicationSlug: String,
    val publicationUid: String,
    val pageNumber: Int,
)

data class ReplicaPageOpenParams(
    val titleUid: String,
    val titleSlug: String,
    val publicationUid: String,
    val publicationSlug: String,
    val pageNumber: Int,
    val partSlug: String,
    val publicationDate: String,
)

data class BannerClickParams(val bannerType: String, val destinationUrl: String)

data class TitleOpenParams(val titleUid: String, val titleSlug: String)

data class PushNotificationOpenParams(
    val pushNotificationUid: String,
    val pushNotificationSentAt: String,
    val messageTitle: String?,
    val messageBody: String,
)

data class ArticleOpenParams(
    val articleUid: String,
    val articleName: String?,
    val articleSlug: String,
    val articleExternalId: String?,
    val publicationUid: String,
    val publicationSlug: String,
    val publicationDate: String,
    val sectionSlug: String,
    val titleUid: String,
    val titleSlug: String,
)

data class AppOpenParams(val pushNotificationsEnabled: Boolean)

data class ExternalUrlClickedParams(val externalUrl: String)
