package se.synenia.media.reader.screens.instructions

import se.synenia.media.reader.activity.StartPageActivity
import se.synenia.media.reader.utils.Preferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import se.synenia.media.reader.R
import se.synenia.media.reader.fragment.BaseFragment

/**
 * The onboarding overlay: the help slides in a pager, with previous, next and done. Done (or next
 * on the last slide) ends the onboarding through the host.
 */
class InstructionsFragment : BaseFragment() {

    lateinit var pager: ViewPager
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Shown once: later starts go straight to the start page.
        Preferences.setAppStartedBefore()
        val context = requireContext()
        // The pager needs an id because its pages are fragments kept by childFragmentManager.
        pager = ViewPager(context).apply {
            id = R.id.instructions_pager
            adapter = OnBoardingPagerAdapter(childFragmentManager)
        }
        val buttons = LinearLayout(context).apply {
            addView(button(R.string.instructions_previous) { moveToPreviousPage() })
            addView(button(R.string.instructions_next) { moveToNextPage() })
            addView(button(R.string.instructions_done) { doneButtonClickListener() })
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // A clickable overlay takes the taps itself, so they don't reach the views beneath it.
            isClickable = true
            setBackgroundColor(android.graphics.Color.WHITE)
            // Height 0 with weight 1: the pager fills whatever space the button row leaves.
            addView(pager, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(buttons)
        }
    }

    private fun button(text: Int, onClick: () -> Unit) =
        Button(requireContext()).apply {
            setText(text)
            setOnClickListener { onClick() }
        }

    /** The next slide; past the last one the onboarding is done. */
    fun moveToNextPage() {
        // With no adapter the count is 0, so next ends the onboarding at once.
        val count = pager.adapter?.count ?: 0
        // With 3 slides, next on index 2 ends the onboarding instead of moving.
        if (pager.currentItem < count - 1) pager.currentItem = pager.currentItem + 1 else doneButtonClickListener()
    }

    fun moveToPreviousPage() {
        // On the first slide, previous does nothing.
        if (pager.currentItem > 0) pager.currentItem = pager.currentItem - 1
    }

    fun doneButtonClickListener() {
        finishInstructions(this)
    }

    companion object {
        /** Hands the removal to the host, or removes [fragment] itself when the host doesn't take it. */
        internal fun finishInstructions(fragment: androidx.fragment.app.Fragment) {
            val host = fragment.activity as? StartPageActivity
            if (host != null) {
                host.startRemoveInstructionsFragmentFlow()
            } else if (fragment.isAdded) {
                fragment.parentFragmentManager.beginTransaction().remove(fragment).commit()
            }
        }
    }
}
