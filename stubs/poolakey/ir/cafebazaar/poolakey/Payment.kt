// Stand-in for the Bazaar billing library, used by the tests and for running the app here; not the real library.
package ir.cafebazaar.poolakey

import android.content.Context
import androidx.activity.result.ActivityResultRegistry
import ir.cafebazaar.poolakey.config.PaymentConfiguration
import ir.cafebazaar.poolakey.request.PurchaseRequest

/**
 * Answers at once, on the calling thread, from [BillingStandIn]: connecting succeeds; a purchase
 * fails unless [BillingStandIn.paid] is set; the registry shows no purchase screen here.
 */
class Payment(context: Context, config: PaymentConfiguration) {
    fun connect(callback: ConnectionCallback.() -> Unit): Connection {
        val listener = ConnectionCallback().apply(callback)
        listener.succeed()
        return Connection(onDisconnect = listener.disconnect)
    }

    fun purchaseProduct(
        registry: ActivityResultRegistry,
        request: PurchaseRequest,
        callback: PurchaseCallback.() -> Unit,
    ) {
        val listener = PurchaseCallback().apply(callback)
        listener.flowBegan()
        if (BillingStandIn.paid) {
            listener.succeed(BillingStandIn.buy(request.productId, request.payload))
        } else {
            listener.failed(IllegalStateException("پرداخت انجام نشد؛ مبلغی پرداخت نشده است."))
        }
    }

    fun consumeProduct(purchaseToken: String, callback: ConsumeCallback.() -> Unit) {
        val listener = ConsumeCallback().apply(callback)
        if (BillingStandIn.consume(purchaseToken)) {
            listener.succeed()
        } else {
            listener.failed(IllegalArgumentException("خریدی با این توکن یافت نشد."))
        }
    }

    fun getPurchasedProducts(callback: PurchaseQueryCallback.() -> Unit) {
        val listener = PurchaseQueryCallback().apply(callback)
        listener.succeed(BillingStandIn.purchased)
    }
}
