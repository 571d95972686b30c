package se.synenia.media.reader.widget.startpage

import android.widget.LinearLayout
import android.widget.TextView
import se.synenia.prenly.domain.model.Article

/**
 * Puts the articles of the articles part into its list, one line each: the article's title, else
 * its name. The list is short (the server picks a few), so every line is a plain view.
 */
class ArticlesStartPageComponentAdapter(private val list: LinearLayout) {

    fun submit(articles: List<Article>) {
        list.removeAllViews()
        for (article in articles) {
            list.addView(TextView(list.context).apply {
                text = article.title ?: article.name
                setPadding(0, 8, 0, 8)
            })
        }
    }
}
