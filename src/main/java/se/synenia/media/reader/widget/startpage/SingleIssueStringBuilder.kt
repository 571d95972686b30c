package se.synenia.media.reader.widget.startpage

import java.util.Locale
import org.joda.time.format.DateTimeFormat
import se.synenia.prenly.domain.model.IssueInfo

/**
 * Fills a text template about one issue. Placeholders: {name}, {title}, {date}, {month}, {day},
 * {issue_number}, {year} and {weekday}; the date ones come from the publication date and are empty
 * without one.
 */
class SingleIssueStringBuilder(
    template: String,
    private val issue: IssueInfo,
    private val titleName: String?,
    private val locale: Locale = Locale.getDefault(),
) : CustomStringBuilder(template) {

    init {
        // A key's index in KEYS is its fetcher kind, so reordering KEYS changes which value each
        // placeholder gets.
        KEYS.forEachIndexed { kind, key -> addFetcher(key, IssueStringFetcher(this, kind)) }
    }

    private fun dateText(pattern: (org.joda.time.LocalDate) -> String): String =
        issue.publicationDate?.let(pattern).orEmpty()

    companion object {
        /** In IssueStringFetcher's kind order: kind 7 (the default there) is the weekday. */
        private val KEYS = listOf("name", "title", "date", "month", "day", "issue_number", "year", "weekday")
        // This matches the last run of digits followed only by non-digits: "Nr 12/34" gives 34,
        // and "Issue 7b" gives 7.
        private val TRAILING_NUMBER = Regex("(\\d+)\\D*$")

        @JvmStatic
        fun fetchIssueName(builder: SingleIssueStringBuilder, callback: FetchCallback) =
            callback.onFetched(builder.issue.name.orEmpty())

        @JvmStatic
        fun fetchTitle(builder: SingleIssueStringBuilder, callback: FetchCallback) =
            callback.onFetched(builder.titleName.orEmpty())

        @JvmStatic
        fun fetchDate(builder: SingleIssueStringBuilder, callback: FetchCallback) =
            callback.onFetched(builder.dateText { DateTimeFormat.mediumDate().withLocale(builder.locale).print(it) })

        @JvmStatic
        fun fetchMonth(builder: SingleIssueStringBuilder, callback: FetchCallback) =
            callback.onFetched(builder.dateText { it.monthOfYear().getAsText(builder.locale) })

        @JvmStatic
        fun fetchDay(builder: SingleIssueStringBuilder, callback: FetchCallback) =
            callback.onFetched(builder.dateText { it.dayOfMonth.toString() })

        /** The number the issue's name ends with, else the issue id. */
        @JvmStatic
        fun fetchIssueNumber(builder: SingleIssueStringBuilder, callback: FetchCallback) =
            callback.onFetched(
                builder.issue.name?.let { TRAILING_NUMBER.find(it)?.groupValues?.get(1) }
                    ?: builder.issue.identifier.issueId.orEmpty()
            )

        @JvmStatic
        fun fetchYear(builder: SingleIssueStringBuilder, callback: FetchCallback) =
            callback.onFetched(builder.dateText { it.year.toString() })

        @JvmStatic
        fun fetchWeekday(builder: SingleIssueStringBuilder, callback: FetchCallback) =
            callback.onFetched(builder.dateText { it.dayOfWeek().getAsText(builder.locale) })
    }
}
