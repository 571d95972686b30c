/*
 * Describes one in-app product entry as serializable config, mapping snake_case JSON keys onto
 * properties.
 */
package se.synenia.storage.model.appconfig

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so any key may be absent; missing values become null, or false for
 * active.
 */
@Serializable
data class InAppProducts(
    @SerialName("package_name")
    val packageName: String? = null,
    @SerialName("product_name")
    val productName: String? = null,
    @SerialName("purchase_type")
    val purchaseType: String? = null,
    @SerialName("purchase_kind")
    val purchaseKind: String? = null,
    @SerialName("active")
    val active: Boolean = false,
    @SerialName("title_ids")
    val titleIds: List<Int>? = null,
)
