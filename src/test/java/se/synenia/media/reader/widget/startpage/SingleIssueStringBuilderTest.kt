/*
 * Fills issue text templates with SingleIssueStringBuilder, which hands its result to a callback.
 * The build helper stores that result and returns it, or null if the callback never ran.
 */
package se.synenia.media.reader.widget.startpage

import java.util.Locale
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test
import se.synenia.prenly.domain.model.Issue
import se.synenia.prenly.domain.model.IssueInfo

class SingleIssueStringBuilderTest {
    private fun build(template: String, issue: IssueInfo): String? {
        var text: String? = null
        SingleIssueStringBuilder(template, issue, "Morning Post", Locale.ENGLISH).build { text = it }
        return text
    }

    @Test
    fun placeholdersAreFilledFromTheIssueAndUnknownOnesStay() {
        // The number 23 appears only in the issue name. 4 June 2025 fell on a Wednesday.
        val issue = IssueInfo(Issue(_titleId = 1, uid = "mp-2025-06-04", name = "Morning Post no 23", publicationDate = LocalDate(2025, 6, 4)))
        assertEquals(
            "Morning Post, Wednesday 4 June 2025, no 23 {unknown}",
            build("{title}, {weekday} {day} {month} {year}, no {issue_number} {unknown}", issue),
        )
    }

    @Test
    fun withoutADateTheDatePartsAreEmptyAndTheNumberFallsBackToTheIssueId() {
        val issue = IssueInfo(Issue(_titleId = 1, uid = "special", name = "Special edition"))
        // The name has no number, so the uid "special" is used instead.
        assertEquals("[] special", build("[{date}] {issue_number}", issue))
    }
}
