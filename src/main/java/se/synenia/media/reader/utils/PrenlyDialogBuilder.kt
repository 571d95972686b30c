package se.synenia.media.reader.utils

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/** A confirm dialog: a title, a message, OK and cancel, each handed the dialog. */
class PrenlyDialogBuilder(
    private val activity: Activity,
    private val title: String,
    private val message: String,
    private val onOk: DialogAction,
    private val onCancel: DialogAction,
) {
    /**
     * Null leaves the OK button's default content description.
     */
    private var okButtonContentDescription: String? = null

    fun interface DialogAction {
        fun onClick(dialog: Dialog)
    }

    fun setOkButtonContentDescription(description: String) {
        okButtonContentDescription = description
    }

    fun show(): AlertDialog {
        // The buttons get null listeners and are wired after show(), because getButton returns
        // them only once the dialog is shown.
        val dialog =
            AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).apply {
            contentDescription = okButtonContentDescription
            // This replaces the default listener, so OK does not dismiss the dialog; onOk must do
            // it.
            setOnClickListener { onOk.onClick(dialog) }
        }
        // Cancel always dismisses, after its handler has run.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener { onCancel.onClick(dialog); dialog.dismiss() }
        return dialog
    }
}
