/*
 * One in-app product from the app config; titleIds and active are JVM fields, so Java reads them
 * directly.
 */
package se.synenia.prenly.domain.model

data class InAppProducts(
    val packageName: String?,
    val productName: String?,
    val purchaseType: String?,
    val purchaseKind: String?,
    @JvmField val titleIds: List<Int>?,
    @JvmField val active: Boolean,
)
