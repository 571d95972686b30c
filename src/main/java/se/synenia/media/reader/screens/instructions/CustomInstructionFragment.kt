package se.synenia.media.reader.screens.instructions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import se.synenia.media.reader.R
import se.synenia.media.reader.fragment.BaseFragment

/**
 * The onboarding of a flavour that gives its own layout_custom_instructions (the host only shows
 * this fragment then). A tap anywhere ends the onboarding.
 */
class CustomInstructionFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.layout_custom_instructions, container, false).apply {
            isClickable = true
            // Ends the onboarding the same way as InstructionsFragment's done button: the host
            // removes it, or it removes itself.
            setOnClickListener { InstructionsFragment.finishInstructions(this@CustomInstructionFragment) }
        }
}
