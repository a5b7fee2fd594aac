// Stand-in for the Bazaar billing library, used by the tests and for running the app here; not the real library.
package ir.cafebazaar.poolakey.config

sealed class SecurityCheck {
    /** Local signature check with this RSA public key (not used by the stand-in). */
    class Enable(val rsaPublicKey: String) : SecurityCheck()
}
