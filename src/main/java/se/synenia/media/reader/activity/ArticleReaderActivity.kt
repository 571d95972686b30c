/*
 * Opens one article of an issue. buildActivityIntent packs the identifiers into extras, and
 * onCreate reads back only the issue and the article id. It then fetches the article off the main
 * thread through the repository and fills the title and text views.
 */
package se.synenia.media.reader.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.IntentCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import se.synenia.media.reader.R
import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.prenly.domain.model.IssueIdentifier

/** The article reader: the article its intent names, from the content server, with its title and its text. */
class ArticleReaderActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_reader)
        // Without an issue extra the screen stays on its bare layout and nothing is requested.
        val issue = IntentCompat.getSerializableExtra(intent, "issue", IssueIdentifier::class.java) ?: return
        // This is -1 when the extra is missing, and that value is still sent in the request list.
        val articleId = intent.getIntExtra("article_id", -1)
        // The coroutine is bound to the activity's lifecycle, so it is cancelled if the activity
        // is destroyed before the request returns.
        lifecycleScope.launch {
            val article = withContext(Dispatchers.IO) {
                // Runs on the IO dispatcher. A null issue id is sent as an empty string, and only
                // the first returned article is used. No data or an empty list ends the coroutine
                // and leaves both views unchanged.
                RepositoryFactory.obtainRepo().requestArticleWithDocument(issue.issueId.orEmpty(), listOf(articleId), true).data?.firstOrNull()
            } ?: return@launch
            // Falls back to the article's name when its title is null.
            requireViewById<TextView>(R.id.article_title).text = article.title ?: article.name
            // The text is the document's HTML where the article has one, else its plain content.
            val html = (article.document as? Map<*, *>)?.get("html") as? String
            // HTML is rendered in compact mode and trimmed of surrounding whitespace. The plain
            // content is used when the document is not a map or holds no string under "html".
            requireViewById<TextView>(R.id.article_text).text =
                html?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_COMPACT).trim() } ?: article.content
        }
    }

    companion object {
        /**
         * JvmStatic lets Java call this as a static method. The "issue" and "article_id" keys must
         * stay in step with the ones onCreate reads.
         */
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
