/*
 * Bundles a token string with the AuthUser record it was returned with.
 */
package com.syrivan.app.data.model

data class AuthData(
    val token: String,
    val user: AuthUser
)
