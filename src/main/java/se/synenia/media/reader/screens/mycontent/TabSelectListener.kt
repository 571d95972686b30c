/*
 * Adapts a TabLayout listener so that only selecting a tab calls the given callback, with that
 * tab. Unselecting and reselecting do nothing.
 */
package se.synenia.media.reader.screens.mycontent

import com.google.android.material.tabs.TabLayout
import unnamed.LambdaFunction

internal class TabSelectListener(val selectCallback: LambdaFunction) :
    TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {
        selectCallback.invoke(tab)
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }
}
