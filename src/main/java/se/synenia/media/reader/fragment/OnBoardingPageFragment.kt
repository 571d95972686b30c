/*
 * Builds one onboarding slide in code. createInstance stores three resource ids in the fragment's
 * arguments, and onCreateView reads them back to fill a vertical column with a title, an image and
 * a description.
 */
package se.synenia.media.reader.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/** One onboarding slide: a title, a picture and a description, all given as resource ids. */
class OnBoardingPageFragment : androidx.fragment.app.Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // requireArguments throws when the fragment was made without createInstance, since no
        // arguments are set then.
        val args = requireArguments()
        val context = requireContext()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(32, 32, 32, 32)
            // The addView calls set the on-screen order from top to bottom: title, then picture,
            // then description.
            addView(TextView(context).apply { setText(args.getInt(ARG_TITLE)); textSize = 20f })
            addView(ImageView(context).apply { setImageResource(args.getInt(ARG_DRAWABLE)) })
            addView(TextView(context).apply { setText(args.getInt(ARG_DESCRIPTION)) })
        }
    }

    companion object {
        private const val ARG_TITLE = "arg_title"
        private const val ARG_DRAWABLE = "arg_drawable"
        private const val ARG_DESCRIPTION = "arg_description"

        @JvmStatic
        fun createInstance(title: Int, drawable: Int, description: Int) = OnBoardingPageFragment().apply {
            // The ids go in arguments rather than constructor parameters because the system
            // recreates fragments with the empty constructor and hands this Bundle back.
            arguments = Bundle().apply {
                putInt(ARG_TITLE, title)
                putInt(ARG_DRAWABLE, drawable)
                putInt(ARG_DESCRIPTION, description)
            }
        }
    }
}
