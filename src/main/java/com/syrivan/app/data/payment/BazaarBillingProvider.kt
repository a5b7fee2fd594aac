/*
 * Holds one process-wide BazaarBillingManager: initialize creates and connects it once, manager
 * hands it out, and release disconnects and clears it so a later initialize can start again.
 */
package com.syrivan.app.data.payment

import androidx.activity.ComponentActivity

object BazaarBillingProvider {
    private var billingManager: BazaarBillingManager? = null

    fun initialize(
        activity: ComponentActivity,
        onConnected: () -> Unit = {},
        onFailed: (Throwable) -> Unit = {}
    ) {
        // While a manager exists, later calls return at once and their callbacks never run.
        if (billingManager != null) return

        billingManager = BazaarBillingManager(activity).also {
            it.connect(onConnected = onConnected, onFailed = onFailed)
        }
    }

    fun manager(): BazaarBillingManager = requireNotNull(billingManager) {
        "اتصال پرداخت بازار هنوز مقداردهی نشده است."
    }

    fun release() {
        billingManager?.disconnect()
        billingManager = null
    }
}
