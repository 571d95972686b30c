package se.synenia.media.reader.job

import java.io.File
import kotlin.concurrent.thread
import se.synenia.media.reader.activity.SyneniaReaderApplication

/**
 * Removes, in the background, what is stored for start pages other than the current one: the
 * entries of the start-page folder whose names do not begin with its checksum.
 */
class DeleteOldStartPagesJob(private val currentChecksum: String) {
    fun execute() {
        // Starts a new thread on every call; run() deletes on the caller's thread.
        thread(name = "delete-old-start-pages") { run() }
    }

    fun run() {
        // A missing folder lists as null, so nothing happens. The prefix match keeps every name
        // that begins with the checksum.
        startPagesDir().listFiles().orEmpty()
            .filterNot { it.name.startsWith(currentChecksum) }
            .forEach { it.deleteRecursively() }
    }

    companion object {
        /** Where start-page data is stored, one entry per start-page checksum. */
        @JvmStatic
        fun startPagesDir() = File(SyneniaReaderApplication.context.filesDir, "startpages")
    }
}
