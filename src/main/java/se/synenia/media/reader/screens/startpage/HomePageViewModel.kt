/*
 * subscribeForHomePageUiState adds a new subscription on each call. fetchAppConfig runs on an io
 * thread, and its result is handled on the main thread, where both LiveData values are set.
 * Completion carries no data, so publishStartPage reads the configuration back from the
 * repository.
 */
package se.synenia.media.reader.screens.startpage

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.synenia.media.reader.screens.startpage.model.HomePageModel
import se.synenia.media.reader.utils.UiOneTimeEvent
import unnamed.ConfigRepository

/**
 * The home tab's start page, from the app configuration (stored, else fetched). Each subscribe
 * publishes a HomePageModel (content, or the error) and then a refreshed event: true when content
 * came, false on error. Built by the default ViewModel factory, so it takes only the Application.
 */
class HomePageViewModel(application: Application) : AndroidViewModel(application), KoinComponent {
    /**
     * Resolved from Koin on first use.
     */
    private val configRepository: ConfigRepository by inject()
    private val uiData = MutableLiveData<HomePageModel>()
    private val uiEvents = MutableLiveData<UiOneTimeEvent<Boolean>>()
    private val disposables = CompositeDisposable()

    fun uiData(): LiveData<HomePageModel> = uiData

    fun uiEvents(): LiveData<UiOneTimeEvent<Boolean>> = uiEvents

    fun subscribeForHomePageUiState() {
        disposables.add(
            configRepository.fetchAppConfig(false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::publishStartPage, ::publishError)
        )
    }

    private fun publishStartPage() {
        val appConfig = configRepository.getAppConfig()
        val startPage = appConfig?.startPage
        // A missing configuration and one without a start page both end up on the error path.
        if (startPage == null) {
            publishError(IllegalStateException("The app configuration has no start page"))
            return
        }
        // Without a homeTabChecksum, the start page's hash code as a string is used instead.
        val checksum = appConfig.homeTabChecksum ?: startPage.hashCode().toString()
        // Always null here, so the third argument is the checksum followed by a colon, for example
        // "abc:".
        val userPreferredTitle: Int? = null
        uiData.value = HomePageModel(
            HomePageModel.StartPageContent.Content(startPage),
            checksum,
            "$checksum:${userPreferredTitle ?: ""}",
            userPreferredTitle,
        )
        uiEvents.value = UiOneTimeEvent(true)
    }

    private fun publishError(throwable: Throwable) {
        uiData.value = HomePageModel(HomePageModel.StartPageContent.Error(throwable))
        uiEvents.value = UiOneTimeEvent(false)
    }

    override fun onCleared() {
        // Disposes a fetch still running, so it cannot publish after the view model is cleared.
        disposables.clear()
    }
}
