package se.synenia.media.reader.screens

import android.content.res.ColorStateList
import android.view.View
import se.synenia.media.reader.R
import se.synenia.media.reader.databinding.DialogConnectionErrorBinding
import se.synenia.media.reader.event.net.NoInternetCause

/** Fills and shows the connection-error panel for the given cause. */
object ConnectionErrorViewUtil {

    /**
     * [onRetry] runs on the retry button, [onOpenMyContent] on the button leading to the downloaded
     * issues; [buttonColor] tints both buttons.
     */
    fun displayConnectionErrorView(
        cause: NoInternetCause,
        binding: DialogConnectionErrorBinding,
        onRetry: View.OnClickListener,
        onOpenMyContent: View.OnClickListener,
        buttonColor: Int,
    ) {
        binding.connectionErrorMessage.setText(
            when (cause) {
                NoInternetCause.NO_INTERNET -> R.string.connection_error_no_internet
                NoInternetCause.UNREACHABLE_SERVER -> R.string.connection_error_unreachable_server
            }
        )
        // Each call replaces the listeners set by any earlier call.
        binding.connectionErrorRetryButton.setOnClickListener(onRetry)
        binding.connectionErrorMyContentButton.setOnClickListener(onOpenMyContent)
        // valueOf gives one color for every state, pressed and disabled included.
        val tint = ColorStateList.valueOf(buttonColor)
        binding.connectionErrorRetryButton.backgroundTintList = tint
        binding.connectionErrorMyContentButton.backgroundTintList = tint
        // The panel is shown only after its message and buttons are set.
        binding.root.visibility = View.VISIBLE
    }
}
