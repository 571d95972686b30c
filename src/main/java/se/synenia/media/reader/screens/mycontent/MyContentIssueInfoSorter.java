package se.synenia.media.reader.screens.mycontent;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

import se.synenia.media.reader.utils.ArrayUtils;
import se.synenia.prenly.domain.model.InsertIssue;
import se.synenia.prenly.domain.model.IssueIdentifier;
import se.synenia.prenly.domain.model.IssueInfo;

import unnamed.ItemConverter;

class MyContentIssueInfoSorter {
    private MyContentIssueInfoSorter() {
    }

    /**
     * Creates a map from download date to list of issue identifiers for insert issues.
     * The returned map is used to sort the insert issues in the correct order on download date.
     *
     * @param issueInfoList the list to extract mappings from
     * @return map from download date to insert issue identifiers
     */
    private static Map<DateTime, List<IssueIdentifier>> mapInsertIssues(List<IssueInfo> issueInfoList) {
        // Keyed by download date; two issues with the same date overwrite each other, and the last
        // one in list order wins.
        Map<DateTime, List<IssueIdentifier>> result = new HashMap<>();
        for (IssueInfo issueInfo : issueInfoList) {
            List<InsertIssue> insertIssues = issueInfo.getInsertIssues();
            if (insertIssues == null || insertIssues.isEmpty()) {
                // No insert issues for this date; nothing to add to the result
                continue;
            }
            // The converter turns each insert issue into its identifier; the number passed is used
            // as it stands.
            List<IssueIdentifier> insertIssueIdentifiers = ArrayUtils.convert(insertIssues, new ItemConverter(14));
            result.put(issueInfo.getDownloadedDate(), insertIssueIdentifiers);
        }
        return result;
    }

    public static List<IssueInfo> sortIssuesOnDownloadDate(List<IssueInfo> issueInfoList) {
        Map<DateTime, List<IssueIdentifier>> insertIssueMap = mapInsertIssues(issueInfoList);

        // Sorts the given list in place and returns the same list, so callers see it reordered.
        Collections.sort(issueInfoList, (oi1, oi2) -> {
            if (oi1 == oi2) {
                return 0;
            }
            // Handle nulls so they will be first.
            if (oi1 == null) {
                return -1;
            }
            if (oi2 == null) {
                return 1;
            }
            DateTime ts1 = oi1.getDownloadedDate();
            DateTime ts2 = oi2.getDownloadedDate();
            // Sort null date values first
            if (ts1 == null) {
                return ts2 == null ? 0 : -1;
            }
            if (ts2 == null) {
                return 1;
            }

            if (ts1.equals(ts2)) {
                // Tie-breaking works only for issues listed as inserts under that date; others get
                // indexOf -1 and come before the listed ones.
                List<IssueIdentifier> mediaInfoList = insertIssueMap.get(ts1);
                if (mediaInfoList == null) {
                    mediaInfoList = Collections.emptyList();
                }
                // Same date: order by position in the insert issue list
                return mediaInfoList.indexOf(oi1.getIdentifier()) - mediaInfoList.indexOf(oi2.getIdentifier());
            }
            // Reverse the order on date to get newest at top of list.
            return -ts1.compareTo(ts2);
        });

        return issueInfoList;
    }
}
