/*
 * Success carries the start page data, which may be null, together with the tab pages and the tab
 * bar and top bar colours; Error carries only the throwable.
 */
package se.synenia.media.reader.screens.startpage

import se.synenia.media.reader.config.ColorStringValueWithDefaultColorResource
import se.synenia.media.reader.screens.startpage.model.TabPage
import se.synenia.prenly.domain.model.StartPageData

/** What the start page shows: its tabs and colours, or the error that kept the configuration away. */
sealed class StartPageModel {
    /**
     * Lets callers test for failure without a type check; of the two subclasses, only Error
     * overrides it, to true.
     */
    open fun isError(): Boolean = false

    data class Success(
        val startPageData: StartPageData?,
        val tabPagesModel: TabPagesModel,
        val topBarBackgroundColor: ColorStringValueWithDefaultColorResource,
    ) : StartPageModel() {
        data class TabPagesModel(
            val tabPages: List<TabPage>,
            val tabBarBackgroundColorResource: ColorStringValueWithDefaultColorResource,
            val tabBarSelectedTextColor: ColorStringValueWithDefaultColorResource,
        )
    }

    data class Error(val throwable: Throwable) : StartPageModel() {
        override fun isError(): Boolean = true
    }
}
