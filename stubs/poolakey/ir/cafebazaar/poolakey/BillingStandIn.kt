// Stand-in for the Bazaar billing library, used by the tests and for running the app here; not the real library.
package ir.cafebazaar.poolakey

import ir.cafebazaar.poolakey.entity.PurchaseInfo
import java.util.UUID

/**
 * What the stand-in's billing service holds, shared by every [Payment]. Unpaid at start: a
 * purchase fails and nothing is owned. A test's own call sets [paid] to true to make purchases
 * succeed; such a purchase stays in [purchased] until it is consumed, then moves to [consumed].
 */
object BillingStandIn {
    @Volatile
    var paid: Boolean = false

    private val owned = mutableListOf<PurchaseInfo>()
    private val consumedItems = mutableListOf<PurchaseInfo>()

    /** Purchases made while paid and not consumed yet, oldest first. */
    val purchased: List<PurchaseInfo>
        get() = synchronized(this) { owned.toList() }

    /** Purchases consumed so far, oldest first. */
    val consumed: List<PurchaseInfo>
        get() = synchronized(this) { consumedItems.toList() }

    internal fun buy(productId: String, payload: String): PurchaseInfo = synchronized(this) {
        PurchaseInfo(
            purchaseToken = UUID.randomUUID().toString(),
            productId = productId,
            payload = payload,
        ).also { owned += it }
    }

    /** Returns false when no owned purchase has this token. */
    internal fun consume(purchaseToken: String): Boolean = synchronized(this) {
        val item = owned.firstOrNull { it.purchaseToken == purchaseToken } ?: return false
        owned.remove(item)
        consumedItems += item
        true
    }
}
