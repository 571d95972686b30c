package se.synenia.media.reader.activity

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import se.synenia.prenly.domain.model.IssueIdentifier

/** The article reader; its screen is a later part. */
class ArticleReaderActivity : AppCompatActivity() {
    companion object {
        @JvmStatic
        fun buildActivityIntent(
            context: Context,
            contextIssueIdentifier: IssueIdentifier,
            issueIdentifier: IssueIdentifier,
            articleId: Int,
            searchWords: ArrayList<String>?,
        ): Intent =
            Intent(context, ArticleReaderActivity::class.java)
                .putExtra("context_issue", contextIssueIdentifier)
                .putExtra("issue", issueIdentifier)
                .putExtra("article_id", articleId)
                .putExtra("search_words", searchWords)
    }
}
