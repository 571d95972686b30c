/*
 * Builds media download URLs and answers simple questions about local files and stream contents.
 * The base URL comes from the content API's media host when there is one, otherwise from the
 * JSON-RPC base of the Koin-injected configuration provider; the other helpers keep no state.
 */
package se.synenia.media.reader.utils

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import se.synenia.media.reader.net.SyneniaContentApi

import unnamed.ApiConfigurationProvider

object PrenlyMediaUtils : KoinComponent {
    private val apiConfigurationProvider: ApiConfigurationProvider by inject()

    /**
     * For title 42 with a media host set, the result is host + "/api/v2/media/get/42/"; a titleId
     * of -1 leaves off the title segment and its trailing slash.
     */
    fun getPrenlyMediaBaseUrl(titleId: Int): String {
        val mediaHost = SyneniaContentApi.getMediaHost()
        val baseUrl = if (mediaHost != null) {
            mediaHost + "/api/v2/media/get/"
        } else {
            apiConfigurationProvider.getBaseJsonRpcUrl() + "media/get/"
        }
        return if (titleId != -1) {
            baseUrl + titleId + "/"
        } else {
            baseUrl
        }
    }

    /**
     * Directories and missing paths both give 0, because only a regular file reports its length
     * here.
     */
    fun getMediaFileSize(path: String): Long {
        val file = File(path)
        return if (file.isFile) {
            file.length()
        } else {
            0L
        }
    }

    fun mediaExists(path: String): Boolean {
        return File(path).exists()
    }

    /**
     * Reads 1 KB chunks until end of stream and decodes the whole buffer as UTF-8; an IOException
     * at any point gives an empty string and drops partial data; the stream is not closed.
     */
    fun readString(inputStream: InputStream): String {
        return try {
            val outputStream = ByteArrayOutputStream()
            val data = ByteArray(1024)
            var count: Int
            while (inputStream.read(data).also { count = it } != -1) {
                outputStream.write(data, 0, count)
            }
            outputStream.toString("UTF-8")
        } catch (e: IOException) {
            ""
        }
    }
}
