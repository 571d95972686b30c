/*
 * Supplies one piece of issue text to a CustomStringBuilder by routing fetch to one of eight
 * SingleIssueStringBuilder fetchers, picked by the kind code fixed at construction. The chosen
 * fetcher is handed both the builder and the callback, so the fetcher decides when the callback
 * fires and with what string.
 */
package se.synenia.media.reader.widget.startpage;

public final class IssueStringFetcher implements CustomStringBuilder.Fetcher {
    public final SingleIssueStringBuilder builder;
    public final int kind;

    public IssueStringFetcher(SingleIssueStringBuilder builder, int kind) {
        this.kind = kind;
        this.builder = builder;
    }

    @Override // se.synenia.media.reader.widget.startpage.CustomStringBuilder.Fetcher
    public final void fetch(CustomStringBuilder.FetchCallback fetchCallback) {
        int kind = this.kind;
        SingleIssueStringBuilder builder = this.builder;
        // Codes 0 through 6 each map to their own fetcher; any other value, including negatives,
        // ends at fetchWeekday.
        switch (kind) {
            case 0:
                SingleIssueStringBuilder.fetchIssueName(builder, fetchCallback);
                return;
            case 1:
                SingleIssueStringBuilder.fetchTitle(builder, fetchCallback);
                return;
            case 2:
                SingleIssueStringBuilder.fetchDate(builder, fetchCallback);
                return;
            case 3:
                SingleIssueStringBuilder.fetchMonth(builder, fetchCallback);
                return;
            case 4:
                SingleIssueStringBuilder.fetchDay(builder, fetchCallback);
                return;
            case 5:
                SingleIssueStringBuilder.fetchIssueNumber(builder, fetchCallback);
                return;
            case 6:
                SingleIssueStringBuilder.fetchYear(builder, fetchCallback);
                return;
            default:
                SingleIssueStringBuilder.fetchWeekday(builder, fetchCallback);
                return;
        }
    }
}
