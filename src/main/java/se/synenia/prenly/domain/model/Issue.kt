/*
 * Models one publication issue decoded from JSON with kotlinx.serialization and answers lookups
 * over its articles, sections, reading pages and replica spreads. The serialized fields arrive by
 * decoding, while the transient state (title, articles, template info, pages) is filled in
 * afterwards through the setters and putArticle/putArticles. createPages then builds the flat
 * reading order that the page queries read, so those queries return empty, null or -1 until it has
 * run. Replica positions are flat indices across all spreads, found by adding up the pageCount of
 * the spreads before the one that matches. The child-article map is built on first use and kept
 * from then on.
 */
package se.synenia.prenly.domain.model

import java.util.LinkedList
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat
import unnamed.DateTimeSerializer
import unnamed.ErrorLogger
import unnamed.ItemFilter
import unnamed.LocalDateSerializer

/**
 * Transient fields are not decoded and keep their defaults. A null title id reads as 0 through
 * titleId, and a uid, when present, wins over the numeric id.
 */
@Serializable
data class Issue(
    @SerialName("title_id")
    private var _titleId: Int? = -1,

    /** Transient populated manually. */
    @Transient private var title: Title? = null,

    @SerialName("uid")
    private val uid: String? = null,

    @SerialName("id")
    private val _oldId: Int? = 0,

    @SerialName("last_modified")
    @Serializable(with = DateTimeSerializer::class)
    val lastModified: DateTime? = null,

    @SerialName("publication_date")
    @Serializable(with = LocalDateSerializer::class)
    val publicationDate: LocalDate? = null,

    @SerialName("template")
    val templateName: String? = null,

    @SerialName("default_view")
    val defaultView: String? = null,

    @SerialName("is_shareable")
    val isShareable: Boolean = true,

    @SerialName("name")
    val name: String? = null,

    @SerialName("slug")
    val slug: String? = null,

    @SerialName("thumbnail")
    @get:Synchronized
    val thumbnail: Media? = null,

    @SerialName("parts")
    private val _parts: List<IssuePart>? = null,

    @SerialName("insert_issues")
    private val _insertIssues: List<InsertIssue>? = null,

    @Transient
    private val _insertedIssues: MutableList<Issue> = mutableListOf(),

    @Transient private var size: Long = 0L,

    @SerialName("articles")
    val articlesInfo: MutableList<ArticleInfo> = mutableListOf(),

    @Transient private val articleMap: MutableMap<Int, Article> = HashMap(),

    @Transient private var articleChildrenMap: MutableMap<Int, MutableList<Article>>? = null,

    @SerialName("sections")
    private val _sections: MutableList<Section>? = mutableListOf(),

    @SerialName("replica_spreads")
    val replicaSpreads: MutableList<ReplicaSpread>? = null,

    @Transient private var pages: MutableList<Page>? = null,

    @Transient private var templateInfoList: List<TemplateInfo>? = null

) : Comparable<Issue>, java.io.Serializable {

    // Runs on every construction, including decoding and data-class copy. It writes each element
    // back in place, so the section list passed in is itself changed.
    init {
        // Each section keeps a reference to the issue it belongs to
        if (_sections != null) {
            for (i in _sections.indices) {
                _sections[i] = _sections[i].copy(this)
            }
        }
    }

    var titleId: Int
        get() = _titleId ?: 0
        set(value) {
            _titleId = value
        }

    private val oldId: Int
        get() = _oldId ?: 0

    // Returns the backing list itself, while parts and insertedIssues hand out ArrayList
    // snapshots.
    val sections: List<Section>
        get() = _sections ?: emptyList()

    @get:Synchronized
    val insertIssues: List<InsertIssue>
        get() = _insertIssues ?: emptyList()

    // The copy is taken under the same monitor as setInsertedIssues, so a later replacement does
    // not change a list that a caller already holds.
    @get:Synchronized
    val insertedIssues: List<Issue>
        get() = ArrayList(_insertedIssues)

    @get:Synchronized
    val parts: List<IssuePart>
        get() = _parts?.let { ArrayList(it) } ?: emptyList()

    // Example: uid null with id 42 gives "42", and uid null with id 0 gives null; any non-null uid
    // is returned unchanged.
    val id: String?
        get() = if (uid == null && oldId != 0) "$oldId" else uid

    val identifier: IssueIdentifier
        get() = IssueIdentifier(titleId, id)

    // Requires publicationDate to be non-null and formats it as four-digit year, month and day
    // joined by hyphens.
    val path: String
        get() = publicationDate!!.toString(DateTimeFormat.forPattern("yyyy-MM-dd"))

    val articles: Collection<Article>
        get() = articleMap.values

    // Flattens the pages of every spread in spread order, so an index into this list equals the
    // flat replica position. Requires replicaSpreads to be non-null.
    private val replicaPages: List<ReplicaPage>
        get() {
            val pages = mutableListOf<ReplicaPage>()

            for (spread in replicaSpreads!!) {
                pages.addAll(spread.pages)
            }

            return pages
        }

    val pageCount: Int
        get() = pages?.size ?: 0

    // Example: spreads with 1, 2 and 2 pages give 5; a null spread list gives 0.
    val replicaPageCount: Int
        get() {
            var count = 0
            replicaSpreads?.forEach { spread ->
                count += spread.pageCount
            }
            return count
        }

    val replicaSpreadCount: Int
        get() = replicaSpreads?.size ?: 0

    fun hasHtml(): Boolean = sections.isNotEmpty()

    // False both when the spreads are null and when the list is empty.
    fun hasReplica(): Boolean = !(replicaSpreads == null || replicaSpreads!!.isEmpty())

    // Compares defaultView with the string form of ReadingMode, so a null defaultView makes this
    // flag and isReplicaDefaultView both false.
    val isHtmlDefaultView: Boolean
        get() = ReadingMode.HTML.toString() == defaultView

    val isReplicaDefaultView: Boolean
        get() = ReadingMode.REPLICA.toString() == defaultView

    fun setTitle(title: Title?) {
        this.title = title
    }

    fun setTemplateInfoList(templateInfoList: List<TemplateInfo>?) {
        this.templateInfoList = templateInfoList
    }

    // Destructures each TemplateInfo by position and returns the checksum of the first entry whose
    // name matches. It returns an empty string when the list is unset, empty or has no match.
    fun getTemplateChecksum(pTemplateName: String?): String {
        if (templateInfoList == null || templateInfoList!!.isEmpty()) return ""

        for ((_, infoTemplateName, checksum) in templateInfoList!!) {
            if (infoTemplateName == pTemplateName) return checksum
        }
        return ""
    }

    // Orders issues by publication date; the publicationDate of this issue must be non-null.
    override fun compareTo(other: Issue): Int = publicationDate!!.compareTo(other.publicationDate)

    // Recomputes the size from zero each time, over only the articles put so far; articles with
    // null media add nothing.
    fun calculateMediaSize() {
        size = 0
        for (article in articleMap.values) {
            val media = article.media
            if (media != null) {
                size += media.sumOf { it.size }
            }
        }
    }

    /**
     * @param parentArticleId id for the article the returned list should only contain children of.
     * @param filter filter to remove children from the returned list
     * @return a list of filtered articles with parent articleId. Filtered using the filter params.
     * */
    fun getChildArticles(parentArticleId: Int, filter: ItemFilter<Article>): List<Article> {
        // Calling getArticleChildrenMap builds the cache first, so the articleChildrenMap read
        // below is already set.
        if (!getArticleChildrenMap().containsKey(parentArticleId)) return listOf()

        val articles: MutableList<Article> = mutableListOf()
        for (article in articleChildrenMap?.get(parentArticleId)!!) {
            if (filter.test(article)) articles.add(article)
        }
        return articles
    }

    // Returns a flat replica position, not a page index. It returns -1 when pages has not been
    // created yet, the issue has no replica spreads or no page matches. The first page with a
    // matching number wins.
    fun getReplicaPageByPageNumber(pageNumber: Int): Int {
        if (pages == null || replicaSpreads == null) return -1

        try {
            // Each match is converted by getPagePosition, which searches the spreads again to
            // compute the flat position.
            for (page in replicaPages) {
                if (page.pageNumber == pageNumber) {
                    return getPagePosition(page)
                }
            }
        } catch (e: ArrayIndexOutOfBoundsException) {
            ErrorLogger.logError(e)
        }

        return -1
    }

    // Searches only spreads whose id matches, in order; the first page with the wanted number in
    // one of them wins.
    fun getReplicaPageByPageNumber(spreadId: Int, pageNumber: Int): Int {
        if (pages == null || replicaSpreads == null) return -1

        try {
            for (spread in replicaSpreads!!) {
                if (spread.id == spreadId) {
                    for (page in spread.pages) {
                        if (page.pageNumber == pageNumber) {
                            return getPagePosition(page)
                        }
                    }
                }
            }
        } catch (e: ArrayIndexOutOfBoundsException) {
            ErrorLogger.logError(e)
        }

        return -1
    }

    fun getSections(article: Article?): List<Section> {
        if (article == null) return emptyList()

        // Each page's section is taken, so a section with several pages for the article appears
        // more than once.
        return getArticlePages(article.id).map { (page) -> page.section }
    }

    // Decides membership from articleIds alone and keeps section order; unlike getSections, it
    // works before createPages.
    fun getSectionsByArticleId(articleId: Int): List<Section> {
        val sections = mutableListOf<Section>()
        for (section in this.sections) {
            if (section.articleIds.contains(articleId)) sections.add(section)
        }
        return sections
    }

    // Requires a non-null section list and returns the first section with that id.
    fun getSection(pSectionId: Int): Section? {
        for (section in _sections!!) {
            if (section.id == pSectionId) return section
        }
        return null
    }

    // Uses identity (===), so pSection must be the very instance the pages hold, not an equal
    // copy. Requires createPages to have run; the index is the flat reading position.
    fun getSectionFirstPageInfo(pSection: Section): PageInfo? {
        return pages!!
            .mapIndexed { index, page -> PageInfo(page, index) }
            .find { it.page.section === pSection }
    }

    fun getSectionIndex(pSectionId: Int): Int {
        val size = _sections!!.size
        for (i in 0 until size) {
            if (_sections!![i].id == pSectionId) return i
        }
        return -1
    }

    fun getArticle(pArticleId: Int): Article? = articleMap[pArticleId]

    // An article with parent id 0 or below counts as top-level. Example: articles 5 and 6 with
    // parent 2 give {2: [5, 6]}, in map iteration order. The cache is not rebuilt when articles
    // are put later.
    fun getArticleChildrenMap(): MutableMap<Int, MutableList<Article>> {
        if (articleChildrenMap == null) {
            val childrenMap = HashMap<Int, MutableList<Article>>()
            for (article in articleMap.values) {
                if (article.getParentArticleId() <= 0) continue
                val parentId: Int = article.getParentArticleId()
                var children: MutableList<Article> = LinkedList()
                if (childrenMap.containsKey(parentId)) {
                    children = childrenMap[parentId]!!
                }
                children.add(article)
                childrenMap[parentId] = children
            }
            articleChildrenMap = childrenMap
            return childrenMap
        } else {
            return articleChildrenMap!!
        }
    }

    fun getArticleInfo(pArticleId: Int): ArticleInfo? {
        for (articleInfo in articlesInfo) {
            if (articleInfo.id == pArticleId) {
                return articleInfo
            }
        }

        return null
    }

    // Matches either a page showing the article itself or a page whose section lists the article
    // among its section-page ids. Indices are positions in pages.
    fun getArticlePages(pArticleId: Int): List<PageInfo> {
        if (pages == null) return emptyList()

        return pages!!
            .mapIndexed { index, page ->
                if (page.article != null && page.article!!.id == pArticleId || page.section.sectionPageArticleIds.contains(pArticleId)) {
                    PageInfo(page, index)
                } else {
                    null
                }
            }
            .filterNotNull()
    }

    // Collects non-empty template names from the articles, the sections and the issue; the set
    // drops duplicates. Requires a non-null section list.
    fun getAllTemplateNames(): Set<String> {
        val templateNames: MutableSet<String> = HashSet()
        for (article in articleMap.values) {
            if (article.templateName != null && article.templateName!!.isNotEmpty()) {
                templateNames.add(article.templateName!!)
            }
        }
        for (section in _sections!!) {
            if (section.templateName != null && section.templateName!!.isNotEmpty()) {
                templateNames.add(section.templateName!!)
            }
        }
        if (templateName != null && templateName.isNotEmpty()) {
            templateNames.add(templateName)
        }
        return templateNames
    }

    // Requires a non-null parts list; returns the first part with the id.
    fun getIssuePartById(partId: Int): IssuePart? = _parts!!.find { it.partId == partId }

    fun getPageById(pPageId: Int): Page? {
        if (pages == null) return null
        return pages!!.find { it.id == pPageId }
    }

    // An index out of range, including a negative one, is logged and gives null.
    fun getPageByPosition(pPageReadingPosition: Int): Page? {
        if (pages == null) return null

        return try {
            pages!![pPageReadingPosition]
        } catch (e: IndexOutOfBoundsException) {
            ErrorLogger.logError(e)
            null
        }
    }

    /** @return replica page position (int) in issue, or -1 if the page is not found
     */
    fun getPagePosition(page: ReplicaPage?): Int {
        // Adds up the page counts of the spreads before the one holding the page. Example: counts
        // 1, 2, 2 with the page at local index 1 of the third spread give 1+2+1 = 4.
        if (replicaSpreads == null || page == null) return -1

        var offset = 0

        for (replicaSpread in replicaSpreads!!) {
            val pagePosition = replicaSpread.indexOf(page)
            if (pagePosition >= 0) {
                return offset + pagePosition
            }
            offset += replicaSpread.pageCount
        }
        return -1
    }

    // Returns the flat position of the spread's first page. Example: counts 1, 2, 2 put the third
    // spread at 3.
    fun getPagePositionFromSpreadId(spreadId: Int): Int {
        if (replicaSpreads == null) return -1

        var pagePosition = 0
        for (spread in replicaSpreads!!) {
            if (spread.id == spreadId) {
                return pagePosition
            }
            pagePosition += spread.pageCount
        }
        return -1
    }

    // Keeps pages that show an article, plus section pages when includeSections is true, each
    // paired with its reading position.
    fun getPages(includeSections: Boolean): List<PageInfo> {
        if (pages == null) return emptyList()

        return pages!!
            .mapIndexed { index, page ->
                if (page.article != null || (includeSections && page.isSection)) {
                    PageInfo(page, index)
                } else {
                    null
                }
            }
            .filterNotNull()
    }

    // The inverse of getPagePosition. Example: position 4 with counts 1, 2, 2 falls in the third
    // spread (offset 3), at local index 1. Negative positions match no range and give null.
    fun getReplicaPageByPosition(pPosition: Int): ReplicaPage? {
        if (replicaSpreads == null) return null

        var offset = 0

        for (replicaSpread in replicaSpreads!!) {
            if (pPosition in offset until offset + replicaSpread.pageCount) {
                return replicaSpread.getPageByPosition(pPosition - offset)
            }
            offset += replicaSpread.pageCount
        }

        return null
    }

    // Returns the page number, not the position, of the first page with a box for the article, or
    // 0 when none has one. Requires non-null spreads.
    fun getReplicaPageNumberByArticleId(articleId: Int): Int {
        for (spread in replicaSpreads!!) {
            for (page in spread.pages) {
                for (box in page.boxes) {
                    if (articleId == box.articleId) return page.pageNumber
                }
            }
        }
        return 0
    }

    // Returns the number of the spread's first page, or 0 when no spread has the id.
    fun getReplicaPageNumberBySpreadId(spreadId: Int): Int {
        for (spread in replicaSpreads!!) {
            if (spread.id == spreadId) {
                val page = spread.getPageByPosition(0)!!
                return page.pageNumber
            }
        }
        return 0
    }

    // Counts pages one by one across the spreads, so the result is the flat position of the first
    // page with a box for the article, or -1.
    fun getReplicaPagePositionByArticleId(articleId: Int): Int {
        var pagePosition = 0
        for (spread in replicaSpreads!!) {
            for (page in spread.pages) {
                var found = false
                for (box in page.boxes) {
                    if (articleId == box.articleId) {
                        found = true
                        break
                    }
                }
                if (found) {
                    return pagePosition
                } else {
                    pagePosition++
                }
            }
        }
        return -1
    }

    fun getReplicaPagePositionByPage(page: ReplicaPage?): Int = getPagePosition(page)

    fun getReplicaSpreadById(spreadId: Int): ReplicaSpread? {
        if (replicaSpreads == null) return null

        for (replicaSpread in replicaSpreads!!) {
            if (replicaSpread.id == spreadId) return replicaSpread
        }
        return null
    }

    fun getReplicaSpreadByPage(page: ReplicaPage?): ReplicaSpread? {
        if (replicaSpreads == null || page == null) return null

        for (replicaSpread in replicaSpreads!!) {
            if (replicaSpread.containsPage(page)) return replicaSpread
        }

        return null
    }

    fun getReplicaSpreadByPosition(pPosition: Int): ReplicaSpread? {
        if (replicaSpreads == null) return null

        // Logs a warning and returns null for an index outside the spread list.
        if (pPosition < 0 || pPosition >= replicaSpreads!!.size) {
            ErrorLogger.logWarning()
            return null
        } else {
            return replicaSpreads!![pPosition]
        }
    }

    // Returns the id of the spread whose page first holds a box for the article, or -1.
    fun getReplicaSpreadIdByArticleId(articleId: Int): Int {
        for (spread in replicaSpreads!!) {
            for (page in spread.pages) {
                var found = false
                for (box in page.boxes) {
                    if (articleId == box.articleId) {
                        found = true
                        break
                    }
                }
                if (found) {
                    return spread.id
                }
            }
        }
        return -1
    }

    fun getReplicaSpreadPosition(pSpread: ReplicaSpread): Int {
        if (replicaSpreads == null) return -1
        return replicaSpreads!!.indexOf(pSpread)
    }

    fun getReplicaSpreadPositionByPage(pPage: ReplicaPage?): Int {
        if (replicaSpreads == null || pPage == null) return -1

        for (i in replicaSpreads!!.indices) {
            if (replicaSpreads!![i].containsPage(pPage)) return i
        }
        return -1
    }

    // An article with an id already present replaces the earlier one.
    fun putArticle(pArticle: Article) { articleMap[pArticle.id] = pArticle }

    fun putArticles(pArticles: List<Article>) {
        for (article in pArticles) {
            putArticle(article)
        }
    }

    @Synchronized
    fun setInsertedIssues(issues: List<Issue>) {
        _insertedIssues.clear()
        _insertedIssues.addAll(issues)
    }

    // Must run after putArticles, because both branches read articleMap; an article that has not
    // been put leaves the page's article null.
    fun createPages() {
        val pages: MutableList<Page> = mutableListOf()
        // True only when sections exist and the spread list is present but empty; null spreads do
        // not make an issue index-only.
        val isIndexOnly =
            (_sections != null && _sections!!.isNotEmpty() && replicaSpreads != null && replicaSpreads!!.isEmpty())
        if (!isHtmlDefaultView && !isIndexOnly) {
            // replica based issue
            val articleSectionMap = HashMap<Int, Section>()
            for (section in sections) {
                for (articleId in section.articleIds) {
                    // When several sections list the same article, the last one wins.
                    articleSectionMap[articleId] = section
                }
            }
            // The replica branch makes one page for each navigatable entry, in articlesInfo order.
            for (articleInfo in articlesInfo) {
                if (articleInfo.isNavigatable()) {
                    pages.add(Page(this, articleSectionMap[articleInfo.id], articleMap.get(articleInfo.id)))
                }
            }
        } else {
            // HTML based issue
            for (section in _sections!!) {
                // The HTML branch puts a section page first whenever the section has a template,
                // then one page for each article id.
                if (section.templateName != null) {
                    // a section page with no articles
                    pages.add(Page(this, section))
                }
                for (articleId in section.articleIds) {
                    pages.add(Page(this, section, getArticle(articleId)))
                }
            }
        }

        // Swaps in the whole new list at the end, replacing any earlier pages.
        this.pages = pages
    }
}
