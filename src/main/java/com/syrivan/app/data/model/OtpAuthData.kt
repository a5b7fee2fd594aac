/*
 * Carries a token, the user, and whether onboarding is still required.
 */
package com.syrivan.app.data.model

data class OtpAuthData(
    val token: String,
    val user: AuthUser,
    val onboardingRequired: Boolean,
)
