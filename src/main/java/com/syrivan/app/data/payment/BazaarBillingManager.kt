/*
 * Wraps the Poolakey payment client for one activity and turns its callback blocks into plain
 * Kotlin lambdas. connect opens the billing connection. purchase starts a product purchase through
 * the activity's result registry, consume spends a purchase token, and recover lists products
 * already bought. All of these go through the single Payment object built at construction.
 * disconnect closes the stored connection.
 */
package com.syrivan.app.data.payment

import android.util.Log

import androidx.activity.ComponentActivity

import ir.cafebazaar.poolakey.Connection
import ir.cafebazaar.poolakey.Payment
import ir.cafebazaar.poolakey.config.PaymentConfiguration
import ir.cafebazaar.poolakey.config.SecurityCheck
import ir.cafebazaar.poolakey.entity.PurchaseInfo
import ir.cafebazaar.poolakey.request.PurchaseRequest

class BazaarBillingManager(
    private val activity: ComponentActivity
) {
    /**
     * Enabling the local security check with an RSA public key makes the library verify purchase
     * signatures on the device.
     */
    private val payment = Payment(
        context = activity,
        config = PaymentConfiguration(
            localSecurityCheck = SecurityCheck.Enable(
                rsaPublicKey = "YOUR_BAZAAR_RSA_PUBLIC_KEY"
            )
        )
    )

    /**
     * Kept only so disconnect can close it; it is null before connect and after disconnect.
     */
    private var connection: Connection? = null

    fun connect(
        onConnected: () -> Unit = {},
        onFailed: (Throwable) -> Unit = {}
    ) {
        Log.d("BAZAAR_TEST", "CONNECT FUNCTION CALLED")

        // Results arrive asynchronously, so connect returns before either onConnected or onFailed
        // runs.
        connection = payment.connect {
            connectionSucceed {
                Log.d("BAZAAR_TEST", "POOLAKEY CONNECTION SUCCESS")
                onConnected()
            }
            connectionFailed { error ->
                Log.e("BAZAAR_TEST", "POOLAKEY CONNECTION FAILED: ${error.message}", error)
                onFailed(error)
            }
            // Disconnection is ignored here, so connection keeps its reference until disconnect is
            // called.
            disconnected {
            }
        }
    }

    fun purchase(
        productId: String,
        payload: String,
        requestCode: Int,
        onSuccess: (PurchaseInfo) -> Unit,
        onFailed: (Throwable) -> Unit,
        onCanceled: () -> Unit = {}
    ) {
        // The activity's result registry routes the purchase screen's result back into the
        // callbacks below.
        payment.purchaseProduct(
            registry = activity.activityResultRegistry,
            request = PurchaseRequest(
                productId = productId,
                payload = payload,
                dynamicPriceToken = null
            )
        ) {
            purchaseFlowBegan {
                // The purchase flow was started.
            }
            // A flow that cannot start and a purchase that fails both reach the same onFailed, so
            // callers cannot tell them apart.
            failedToBeginFlow { error ->
                onFailed(error)
            }
            purchaseSucceed { purchase ->
                onSuccess(purchase)
            }
            purchaseCanceled {
                // Cancellation is reported separately from failure and does nothing unless the
                // caller passes onCanceled.
                onCanceled()
            }
            purchaseFailed { error ->
                onFailed(error)
            }
        }
    }

    fun consume(
        purchaseToken: String,
        onSuccess: () -> Unit,
        onFailed: (Throwable) -> Unit
    ) {
        // Consuming the token is what lets a consumable product be bought again; pass the token
        // from a PurchaseInfo that purchase or recover returned.
        payment.consumeProduct(purchaseToken) {
            consumeSucceed {
                onSuccess()
            }
            consumeFailed { error ->
                onFailed(error)
            }
        }
    }

    fun recover(
        onProducts: (List<PurchaseInfo>) -> Unit,
        onFailed: (Throwable) -> Unit
    ) {
        // Returns the purchases the store still holds for the signed-in account, which lets
        // unconsumed purchases be found again after a restart.
        payment.getPurchasedProducts {
            querySucceed { products ->
                onProducts(products)
            }
            queryFailed { error ->
                onFailed(error)
            }
        }
    }

    fun disconnect() {
        connection?.disconnect()
        // Clearing the field means a second call finds null and does nothing.
        connection = null
    }
}
