// Stand-in for the Bazaar billing library, used by the tests and for running the app here; not the real library.
package ir.cafebazaar.poolakey.entity

/** One purchase: its token, the product bought and the payload given when it was bought. */
data class PurchaseInfo(
    val purchaseToken: String,
    val productId: String,
    val payload: String,
)
