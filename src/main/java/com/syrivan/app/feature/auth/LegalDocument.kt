/*
 * Identifies which of the two legal texts, terms or privacy, is meant.
 */
package com.syrivan.app.feature.auth

internal enum class LegalDocument { TERMS, PRIVACY }
