package se.synenia.prenly.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import unnamed.AnySerializer

/**
 * Not a data class: the back reference to the owning issue would make equals, hashCode and
 * toString recurse through Issue.
 */
@Serializable
class Section(
    @Transient val issue: Issue? = null,
    @SerialName("id") val id: Int = 0,
    @SerialName("name") val name: String? = null,
    @SerialName("template") val templateName: String? = null,
    @SerialName("article_ids") val articleIds: List<Int> = emptyList(),
    @SerialName("section_page_article_ids") val sectionPageArticleIds: List<Int> = emptyList(),
    @SerialName("template_data") override var _templateData: MutableMap<String, @Serializable(with = AnySerializer::class) Any?>? = HashMap()
) : TemplateModel() {

    fun copy(issue: Issue) = Section(issue, id, name, templateName, articleIds, sectionPageArticleIds, _templateData)
}
