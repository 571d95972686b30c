/*
 * Describes one purchasable product. Every field is a @JvmField, so Java code reads them as public
 * fields. Only active is a non-null primitive; every other field may be null.
 */
package se.synenia.prenlyapi.api.model.appconfig

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class InAppProduct(
    @JvmField @JsonProperty("package_name") val packageName: String?,
    @JvmField @JsonProperty("product_name") val productName: String?,
    @JvmField @JsonProperty("purchase_type") val purchaseType: String?,
    @JvmField @JsonProperty("purchase_kind") val purchaseKind: String?,
    @JvmField @JsonProperty("title_ids") val titleIds: List<Int>?,
    @JvmField @JsonProperty("active") val active: Boolean,
)
