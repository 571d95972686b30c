/*
 * Builds a row of equal-width text tabs from a tab pages model and reports taps on them.
 * setupTabBar clears and rebuilds the row, then re-applies checkedPosition through checkMenuItem,
 * so the checked tab survives a rebuild. Each tab's click listener compares its own position with
 * checkedPosition to choose between the selected and reselected callbacks. A tap does not move the
 * check itself: callers must call checkMenuItem when a tab becomes selected.
 */
package se.synenia.media.reader.screens.startpage

import android.app.Activity
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Fills the tab bar with one button per tab (its configured name) and reports taps: a tap on another tab selects
 * it, a tap on the checked tab reselects it.
 */
class StartPageTabsController(
    private val activity: Activity,
    private val tabBar: LinearLayout,
    private val onTabSelected: (String) -> Unit,
    private val onTabReselected: (String) -> Unit,
) {
    private var checkedPosition = 0

    fun setupTabBar(tabPagesModel: StartPageModel.Success.TabPagesModel) {
        tabBar.removeAllViews()
        tabBar.setBackgroundColor(tabPagesModel.tabBarBackgroundColorResource.resolveColor(activity))
        val selectedColor = tabPagesModel.tabBarSelectedTextColor.resolveColor(activity)
        // Selected tabs get the model's color. Every other tab gets the fixed gray, because the
        // empty state set matches any state.
        val textColors =
            ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()), intArrayOf(selectedColor, 0xFF5F6368.toInt()))
        tabPagesModel.tabPages.forEachIndexed { position, tabPage ->
            val tab = TextView(activity)
            tab.text = tabPage.name ?: tabPage.type.name
            tab.gravity = Gravity.CENTER
            tab.setTextColor(textColors)
            tab.setPadding(0, 24, 0, 24)
            // position is captured for each tab, while checkedPosition is read at tap time, so
            // checkMenuItem calls made after setup still count.
            tab.setOnClickListener { if (position == checkedPosition) onTabReselected(tabPage.id) else onTabSelected(tabPage.id) }
            // Width 0 with weight 1 gives each tab an equal share of the bar's width.
            tabBar.addView(tab, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        checkMenuItem(checkedPosition)
    }

    /**
     * A position outside 0 until childCount is still stored, but it leaves every tab unselected,
     * so no tap counts as a reselect.
     */
    fun checkMenuItem(position: Int) {
        checkedPosition = position
        for (i in 0 until tabBar.childCount) {
            val tab: View = tabBar.getChildAt(i)
            tab.isSelected = i == position
        }
    }
}
