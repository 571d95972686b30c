package se.synenia.media.reader.widget.startpage

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import se.synenia.prenly.domain.model.Repository
import se.synenia.prenly.domain.model.Title
import se.synenia.prenly.domain.model.TitleGroup
import se.synenia.prenly.domain.model.net.jsonrpc.TitlesRequestParams
import se.synenia.prenly.domain.model.startpage.TitleGroupStartPageComponentParams
import unnamed.ErrorLogger

/**
 * The server's title groups of the part's group types (all groups when it names none), each as a
 * line with the names of its titles. The header is the primary component's "header" param, whose
 * {count} placeholder is filled with the number of groups shown.
 */
class TitleGroupStartPageComponent(
    context: Context,
    private val params: TitleGroupStartPageComponentParams,
    private val repository: Repository,
) : StartPageComponentWithHeader(context) {

    private var loading: Disposable? = null

    init {
        load()
    }

    private fun load() {
        loading = Single.fromCallable {
            // These are blocking calls, run on the io scheduler set below.
            val titles = repository.requestTitles(TitlesRequestParams(-1)).blockingFirst().data.orEmpty()
            val groups = repository.requestTitleGroups(titles).data.orEmpty()
                .filter { params._groupTypes.isNullOrEmpty() || it.groupTypeAsString in params._groupTypes }
            groups to titles
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (groups, titles) -> show(groups, titles) }, ErrorLogger::logError)
    }

    private fun show(groups: List<TitleGroup>, titles: List<Title>) {
        // Without a string "header" param, the header stays hidden.
        val template = params.primaryComponent?.params?.get("header") as? String
        if (template != null) {
            CustomStringBuilder(template)
                .addFetcher("count") { it.onFetched(groups.size.toString()) }
                .build(StartPageCallbacks(this, 0))
        }
        // Title ids the group names but the loaded titles lack are left out of its line.
        val names = titles.associate { it.id to it.name }
        for (group in groups) {
            addView(TextView(context).apply {
                text = group.titleIds.mapNotNull(names::get).joinToString(", ")
            })
        }
    }

    override fun destroy() {
        // This stops a pending load, so show never runs on a destroyed part.
        loading?.dispose()
    }

    companion object {
        private val mainHandler = Handler(Looper.getMainLooper())

        /** A built header may come on any thread; it is set on the main thread. */
        @JvmStatic
        fun onHeaderTextBuilt(component: StartPageComponentWithHeader, text: String) {
            // Posting puts the view change on the main thread, whatever thread the text came on.
            mainHandler.post { component.setHeaderText(text) }
        }
    }
}
