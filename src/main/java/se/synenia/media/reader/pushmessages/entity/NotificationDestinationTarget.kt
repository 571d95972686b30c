/*
 * Models where a push notification leads: either a deeplink URI or a custom tab carrying a base
 * URI and a goto URI, each exposing one uri for callers. Decoding goes through
 * NotificationDestinationTargetSerializer, which picks the subtype from the JSON keys; then the
 * CustomTab.Data init block rejects a relative goto URI or mismatched hosts.
 */
package se.synenia.media.reader.pushmessages.entity

import android.net.Uri
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All possible type for the target of a push notification.
 */
@Serializable(with = NotificationDestinationTargetSerializer::class)
sealed interface NotificationDestinationTarget {

    val uri: Uri

    @Serializable
    data class Deeplink(
        @SerialName(NAME_DEEPLINK_URL)
        @Serializable(UriSerializer::class)
        override val uri: Uri,
    ) : NotificationDestinationTarget {
        companion object {
            const val NAME_DEEPLINK_URL = "deeplink_url"
        }
    }

    @Serializable
    data class CustomTab(
        @SerialName(NAME_CUSTOM_TAB)
        private val data: Data
    ) : NotificationDestinationTarget {
        /**
         * Callers reading uri get the goto URL; the base URL is reachable only through baseUri.
         */
        override val uri get() = data.goToUri

        val baseUri get() = data.baseUri

        @Serializable
        data class Data(
            @SerialName("base_url")
            @Serializable(with = UriSerializer::class) val baseUri: Uri,
            @SerialName("goto_url")
            @Serializable(with = UriSerializer::class) val goToUri: Uri,
        ) {
            init {
                require(goToUri.isAbsolute) { "Custom tab URI should be absolute. URI: '$goToUri'" }
                require(baseUri.host == goToUri.host) { "Base '$baseUri' and goTo '$goToUri' URLs don't have the same FQDN" }
            }
        }

        companion object {
            const val NAME_CUSTOM_TAB = "custom_tab"
        }
    }

    companion object
}
