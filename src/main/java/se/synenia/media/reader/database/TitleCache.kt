package se.synenia.media.reader.database

import io.reactivex.schedulers.Schedulers
import java.util.concurrent.CopyOnWriteArrayList
import org.koin.java.KoinJavaComponent
import se.synenia.media.reader.event.net.InternetRestoredEvent
import se.synenia.media.reader.thread.EventBus
import se.synenia.media.reader.titlemanager.TitleManager
import se.synenia.media.reader.titlemanager.storage.TitleStorage
import se.synenia.prenly.domain.model.Title
import unnamed.ErrorLogger

/**
 * The titles the app knows of, by id, in memory. Listeners hear every new title list.
 */
object TitleCache {
    /**
     * The whole map is replaced, never changed, so readers see the old or the new map entire.
     */
    @Volatile
    private var titles: Map<Int, Title> = emptyMap()
    /**
     * Copy-on-write, so listeners may be added or removed while setTitles walks them.
     */
    private val listeners = CopyOnWriteArrayList<TitlesChangeListener>()

    fun interface TitlesChangeListener {
        fun onTitlesChanged(titles: List<Title>)
    }

    /** Called with the ids of the titles that came and went in an update. */
    fun interface UpdateListener {
        fun onUpdated(addedTitleIds: List<Int>, removedTitleIds: List<Int>)
    }

    /**
     * Fills an empty cache from the title list last stored on the device; with none stored (the
     * first start) the titles are requested from the backend, and again once the internet is back.
     */
    @JvmStatic
    fun initialize() {
        // Registered so onEvent runs when the internet is restored.
        EventBus.getDefault().register(this)
        // The no-op listener ignores which titles were added or removed.
        if (!fillFromStorage()) update(false) { _, _ -> }
    }

    /** The backend can be reached again: titles still missing are requested. */
    @Suppress("UNUSED_PARAMETER")
    fun onEvent(event: InternetRestoredEvent) = update(false) { _, _ -> }

    /** Fills an empty cache from the title list last stored on the device; false when it stays empty. */
    fun fillFromStorage(): Boolean {
        if (titles.isEmpty()) {
            val stored = KoinJavaComponent.get<TitleStorage>(TitleStorage::class.java).getTitleList()
            if (stored.isNotEmpty()) setTitles(stored)
        }
        return titles.isNotEmpty()
    }

    /**
     * Requests the titles from the backend (always when forced, otherwise only while the cache is
     * empty) and then tells the listener which title ids were added and removed.
     */
    @JvmStatic
    fun update(force: Boolean, listener: UpdateListener) {
        // Not forced and titles known: reports no change and makes no request.
        if (!force && titles.isNotEmpty()) {
            listener.onUpdated(emptyList(), emptyList())
            return
        }
        // A snapshot of the ids: the map is replaced, not changed, so later updates leave it as it
        // is.
        val before = titles.keys
        KoinJavaComponent.get<TitleManager>(TitleManager::class.java).loadTitles()
            .subscribeOn(Schedulers.io())
            .subscribe({ result ->
                val after = result.data?.map { it.id }?.toSet() ?: before
                // A result without data counts as no change, since after falls back to before.
                listener.onUpdated((after - before).toList(), (before - after).toList())
            }, ErrorLogger::logError)
    }

    @JvmStatic
    fun getTitleIds(): List<Int> = titles.keys.toList()

    @JvmStatic
    fun getTitle(titleId: Int): Title? = titles[titleId]

    /**
     * The current map itself, which setTitles replaces rather than changes.
     */
    @JvmStatic
    fun getTitles(): Map<Int, Title> = titles

    /** Replaces the cached titles and hands each listener its own copy of the list. */
    @JvmStatic
    fun setTitles(newTitles: List<Title>) {
        // With duplicate ids the last title wins.
        titles = newTitles.associateBy { it.id }
        // Listeners run on the caller's thread, after the map is replaced.
        for (listener in listeners) listener.onTitlesChanged(ArrayList(newTitles))
    }

    @JvmStatic
    fun addListener(listener: TitlesChangeListener) {
        listeners.add(listener)
    }

    @JvmStatic
    fun removeListener(listener: TitlesChangeListener) {
        listeners.remove(listener)
    }
}
