package se.synenia.media.reader.titlemanager.storage

import io.reactivex.Observable
import se.synenia.media.reader.titlemanager.model.UserTitleSelection
import se.synenia.prenly.domain.model.Title

/** What the title manager keeps on the device: the title list, the user title and the favorites. */
interface TitleStorage {
    /** The current favorites, then every change. */
    fun favoritesStream(): Observable<Set<Int>>
    /**
     * Title ids; the set has no order.
     */
    fun getFavoriteTitles(): Set<Int>
    fun setFavoriteTitles(titleIds: Set<Int>)

    /** The current user title, then every change. */
    fun observeUserTitle(): Observable<UserTitleSelection>
    fun getUserTitle(): UserTitleSelection
    /**
     * NotSelected clears the user title.
     */
    fun setUserTitle(titleSelection: UserTitleSelection)

    /**
     * Replaces the whole stored list.
     */
    fun saveTitleList(titles: List<Title>)
    /**
     * Empty, not null, when nothing is stored.
     */
    fun getTitleList(): List<Title>
}
