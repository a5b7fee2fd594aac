// Stand-in for the Bazaar billing library, used by the tests and for running the app here; not the real library.
package ir.cafebazaar.poolakey

import ir.cafebazaar.poolakey.entity.PurchaseInfo

/** The blocks given to [Payment.connect]; a block not given does nothing. */
class ConnectionCallback {
    internal var succeed: () -> Unit = {}
    internal var failed: (Throwable) -> Unit = {}
    internal var disconnect: () -> Unit = {}

    fun connectionSucceed(block: () -> Unit) {
        succeed = block
    }

    fun connectionFailed(block: (Throwable) -> Unit) {
        failed = block
    }

    fun disconnected(block: () -> Unit) {
        disconnect = block
    }
}

/** The blocks given to [Payment.purchaseProduct]. */
class PurchaseCallback {
    internal var flowBegan: () -> Unit = {}
    internal var failedToBegin: (Throwable) -> Unit = {}
    internal var succeed: (PurchaseInfo) -> Unit = {}
    internal var canceled: () -> Unit = {}
    internal var failed: (Throwable) -> Unit = {}

    fun purchaseFlowBegan(block: () -> Unit) {
        flowBegan = block
    }

    fun failedToBeginFlow(block: (Throwable) -> Unit) {
        failedToBegin = block
    }

    fun purchaseSucceed(block: (PurchaseInfo) -> Unit) {
        succeed = block
    }

    fun purchaseCanceled(block: () -> Unit) {
        canceled = block
    }

    fun purchaseFailed(block: (Throwable) -> Unit) {
        failed = block
    }
}

/** The blocks given to [Payment.consumeProduct]. */
class ConsumeCallback {
    internal var succeed: () -> Unit = {}
    internal var failed: (Throwable) -> Unit = {}

    fun consumeSucceed(block: () -> Unit) {
        succeed = block
    }

    fun consumeFailed(block: (Throwable) -> Unit) {
        failed = block
    }
}

/** The blocks given to [Payment.getPurchasedProducts]. */
class PurchaseQueryCallback {
    internal var succeed: (List<PurchaseInfo>) -> Unit = {}
    internal var failed: (Throwable) -> Unit = {}

    fun querySucceed(block: (List<PurchaseInfo>) -> Unit) {
        succeed = block
    }

    fun queryFailed(block: (Throwable) -> Unit) {
        failed = block
    }
}
