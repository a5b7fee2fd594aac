package com.syrivan.app.feature.auth

/**
 * Matches the two consents, terms and privacy, sent at onboarding.
 */
private enum class LegalDocument { TERMS, PRIVACY }
