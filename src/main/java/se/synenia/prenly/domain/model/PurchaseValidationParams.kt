/*
 * Groups the package name, product id and purchase token used for a purchase validation.
 */
package se.synenia.prenly.domain.model

data class PurchaseValidationParams(
    val packageName: String,
    val productId: String,
    val purchaseToken: String,
)
