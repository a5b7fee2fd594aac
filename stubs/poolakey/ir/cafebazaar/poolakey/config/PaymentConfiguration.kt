// Stand-in for the Bazaar billing library, used by the tests and for running the app here; not the real library.
package ir.cafebazaar.poolakey.config

/** Held as given; the stand-in checks no signature. */
class PaymentConfiguration(val localSecurityCheck: SecurityCheck)
