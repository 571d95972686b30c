/*
 * A serializable article model whose fields map to JSON keys by @SerialName, with dates going
 * through DateTimeSerializer and loosely typed document and template data through AnySerializer.
 * The media list is the source for uniqueMedia, a transient cache holding the first item per media
 * id; it is rebuilt by updateUniqueMedia when read or when setMedia runs. Nullable id fields are
 * read through accessors that turn null into 0.
 */
@file:UseSerializers(DateTimeSerializer::class)

package se.synenia.prenly.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.UseSerializers
import org.joda.time.DateTime
import unnamed.AnySerializer
import unnamed.DateTimeSerializer

@Serializable
data class Article(
    @SerialName("id") private var _id: Int? = -1,
    @SerialName("last_modified") var lastModified: DateTime? = null,
    @SerialName("type") var type: String? = "",
    @SerialName("sub_type") private val subType: String = "",
    @SerialName("name") var name: String? = null,
    @SerialName("title") var title: String? = null,
    @SerialName("template") var templateName: String? = null,
    @SerialName("parent_article_id") private var _parentArticleId: Int? = -1,
    @SerialName("document") @Serializable(with = AnySerializer::class) var document: Any? = null,
    @SerialName("document_format") var documentFormat: String? = null,
    @SerialName("document_schema") var documentSchema: String? = null,
    @SerialName("slug") val slug: String? = null,
    @SerialName("section_slug") val sectionSlug: String? = null,
    @SerialName("external_id") val externalId: String? = null,
    @Transient var path: String? = null,
    @SerialName("content") var content: String? = null,
    @SerialName("media") private val _media: MutableList<Media>? = mutableListOf(),
    @Transient private val uniqueMedia: MutableList<Media> = mutableListOf(),
    @SerialName("videos") private val videos: MutableList<Video> = mutableListOf(),
    @SerialName("audio") var audio: ArticleAudioInfo? = null,
    @SerialName("template_data") override var _templateData: MutableMap<String, @Serializable(with = AnySerializer::class) Any?>? = HashMap()
): TemplateModel() {

    /**
     * The copy leaves out subType, sectionSlug and template data, so they take their defaults; the
     * uniqueMedia cache is copied as it stands.
     */
    constructor(other: Article) : this(
        _id = other._id,
        lastModified = other.lastModified,
        type = other.type,
        name = other.name,
        title = other.title,
        templateName = other.templateName,
        _parentArticleId = other._parentArticleId,
        document = other.document,
        documentFormat = other.documentFormat,
        documentSchema = other.documentSchema,
        slug = other.slug,
        externalId = other.externalId,
        path = other.path,
        content = other.content,
        _media = ArrayList(other._media ?: emptyList()),
        uniqueMedia = ArrayList(other.uniqueMedia),
        videos = ArrayList(other.videos),
        audio = other.audio
    )

    fun getUniqueMedia(): List<Media> {
        // Rebuild when the cached list and the media list disagree on being empty
        if (uniqueMedia.isEmpty() != _media!!.isEmpty()) {
            updateUniqueMedia()
        }
        return uniqueMedia
    }

    /**
     * Exposes the same list object the class mutates in setMedia, typed read-only.
     */
    val media: List<Media>?
        get() = _media

    fun getMedia(i: Int): Media {
        return _media!![i]
    }

    /**
     * Example: media ids [5, 5, 7] give a cache of two items, so index 1 returns the third media
     * item, and index 2 is out of range.
     */
    fun getUniqueMedia(i: Int): Media {
        if (uniqueMedia.isEmpty() != _media!!.isEmpty()) {
            updateUniqueMedia()
        }
        return uniqueMedia[i]
    }

    // Keeps only the first media item for each id
    private fun updateUniqueMedia() {
        // Clearing first makes the rebuild idempotent, so repeated calls never duplicate entries.
        uniqueMedia.clear()
        val ids = HashSet<Any?>()
        for (i in _media!!.indices) {
            val m = _media[i]
            if (!ids.contains(m.id)) {
                uniqueMedia.add(m)
                ids.add(m.id)
            }
        }
    }

    /**
     * A null id reads as 0, while the constructor default of -1 is returned unchanged.
     */
    val id: Int get() = _id ?: 0

    fun getParentArticleId(): Int = _parentArticleId ?: 0

    /**
     * Returns the first video whose hash equals the argument, or null when none match.
     */
    fun getVideoByHash(hash: String): Video? {
        for (video in videos) {
            if (hash == video.hash) return video
        }
        return null
    }

    fun hasAudio() = audio != null

    /**
     * Unlike the other media accessors, this one tolerates a null media list.
     */
    fun hasMedia() = !(_media == null || _media.isEmpty())

    /**
     * Joda's isAfter treats a null argument as the current instant, so an other article without a
     * timestamp compares against now.
     */
    fun isNewerThan(pOther: Article): Boolean {
        return lastModified!!.isAfter(pOther.lastModified)
    }

    /**
     * The prefix test is case-sensitive, and an empty subType gives false.
     */
    fun isShortArticle() = this.subType.startsWith("short")

    /**
     * The cache must be rebuilt here because the emptiness check in the getters cannot see a swap
     * between two non-empty lists.
     */
    fun setMedia(list: List<Media>?) {
        _media!!.clear()
        _media.addAll(list ?: emptyList())
        updateUniqueMedia()
    }

    /**
     * Base-class state is copied first through TemplateModel.update. slug, sectionSlug,
     * externalId, subType, media and videos are left as they were.
     */
    fun update(other: Article) {
        super<TemplateModel>.update(other)
        this._id = other._id
        this.lastModified = other.lastModified
        this.type = other.type
        this.name = other.name
        this.title = other.title
        this.templateName = other.templateName
        this._parentArticleId = other._parentArticleId
        this.document = other.document
        this.documentFormat = other.documentFormat
        this.documentSchema = other.documentSchema
        this.path = other.path
        this.content = other.content
        this.audio = other.audio
    }

}
