// Stand-in for the Bazaar billing library, used by the tests and for running the app here; not the real library.
package ir.cafebazaar.poolakey.request

class PurchaseRequest(
    val productId: String,
    val payload: String,
    val dynamicPriceToken: String?,
)
