// Stand-in for the Bazaar billing library, used by the tests and for running the app here; not the real library.
package ir.cafebazaar.poolakey

/** The connection made by [Payment.connect]; disconnect() ends it and reports it as disconnected. */
class Connection internal constructor(private val onDisconnect: () -> Unit) {
    fun disconnect() {
        onDisconnect()
    }
}
