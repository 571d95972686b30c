/*
 * Represents a displayable page of an issue, which is either a section page or an article page
 * depending only on whether an article is set. The id, name and template data getters branch on
 * that test and read from either the article or the section. The publication date and the title id
 * come from the issue.
 */
package se.synenia.prenly.domain.model;

import java.io.Serializable;
import java.util.Map;

import org.joda.time.LocalDate;

public class Page implements Serializable {
    private Article article;
    private boolean isShareable;
    private Issue issue;
    private Section section;

    /**
     * With only an issue, the page counts as a section page, because article stays null.
     */
    public Page(Issue issue) {
        this.issue = issue;
    }

    public Page(Issue issue, Section section) {
        this.issue = issue;
        this.section = section;
    }

    public Page(Issue issue, Section section, Article article) {
        this.issue = issue;
        this.section = section;
        this.article = article;
    }

    public Article getArticle() {
        return this.article;
    }

    public int getId() {
        return isArticle() ? this.article.getId() : this.section.getId();
    }

    public Issue getIssue() {
        return this.issue;
    }

    public String getName() {
        return isSection() ? this.section.getName() : this.article.getTitle();
    }

    public LocalDate getPublicationDate() {
        return this.issue.getPublicationDate();
    }

    public Section getSection() {
        return this.section;
    }

    public Map<String, Object> getTemplateData() {
        return isArticle() ? this.article.getTemplateData() : this.section.getTemplateData();
    }

    public String getTemplateName() {
        // Article pages use the article's template name and fall back to the issue's when that is
        // null; other pages take the section's template name.
        return isArticle() ? this.article.getTemplateName() == null ? this.issue.getTemplateName() : this.article.getTemplateName() : isSection() ? this.section.getTemplateName() : null;
    }

    public int getTitleId() {
        return this.issue.getTitleId();
    }

    public boolean isArticle() {
        return this.article != null;
    }

    public boolean isSection() {
        return this.article == null;
    }

    public boolean isShareable() {
        return this.isShareable;
    }

    public void setIssue(Issue issue) {
        this.issue = issue;
    }

    public void setShareable(boolean isShareable) {
        this.isShareable = isShareable;
    }
}
