package se.synenia.media.reader.screens.usertitlepicker

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import org.koin.java.KoinJavaComponent
import se.synenia.media.reader.R
import se.synenia.media.reader.titlemanager.TitleManager
import se.synenia.media.reader.titlemanager.model.UserTitleSelection
import se.synenia.prenly.domain.model.Title

/**
 * The title picker: the titles the user may pick as theirs, with the current one marked. Picking
 * stores the title and closes the page; a failure shows an error and keeps it open.
 */
class UserTitlePickerViewModel(application: Application) : AndroidViewModel(application) {
    private val titleManager = KoinJavaComponent.get<TitleManager>(TitleManager::class.java)
    private val disposables = CompositeDisposable()
    /**
     * These are PublishSubjects, so an event sent while nobody subscribes is lost.
     */
    private val closePage = PublishSubject.create<Any>()
    private val errors = PublishSubject.create<String>()

    @JvmField
    val closePageEffect: Observable<Any> = closePage.observeOn(AndroidSchedulers.mainThread())

    /**
     * The list is rebuilt whenever the options or the user title change. switchMap drops the
     * user-title subscription made for the previous options.
     */
    @JvmField
    val titlesFlow: Observable<List<DisplayTitle>> = titleManager.observeUserPreferredTitleOptions()
        // The user title is read again for every title list, since its validity depends on the titles.
        .switchMap { titles -> titleManager.observeUserTitle().map { selection -> display(titles, selection) } }
        .observeOn(AndroidSchedulers.mainThread())

    @JvmField
    val errorStream: Observable<String> = errors.observeOn(AndroidSchedulers.mainThread())

    /**
     * Success closes the page and failure emits the localized error text. The call is disposed
     * only in onCleared.
     */
    fun titleClicked(displayTitle: DisplayTitle) {
        disposables.add(
            titleManager.setUserTitle(UserTitleSelection.SelectedTitle(displayTitle.titleId))
                .subscribe(
                    { closePage.onNext(Unit) },
                    { errors.onNext(getApplication<Application>().getString(R.string.user_title_select_failed)) },
                ),
        )
    }

    /**
     * A row is marked when the selection equals SelectedTitle of its id, so no row is marked for
     * any other kind of selection. A missing name shows as empty.
     */
    private fun display(titles: List<Title>, selection: UserTitleSelection) =
        titles.map { DisplayTitle(it.id, it.name.orEmpty(), selection == UserTitleSelection.SelectedTitle(it.id)) }

    override fun onCleared() {
        // Disposes any setUserTitle call still running.
        disposables.clear()
    }

    data class DisplayTitle(val titleId: Int, val name: String, val isSelected: Boolean)
}
