/*
 * Describes a user profile: id, phone and role are required strings, and name is nullable.
 */
package com.syrivan.app.data.model

/**
 * Callers must pass id, phone, name and role; omitted fields become null, and both flags become
 * false.
 */
data class AuthUser(
    val id: String,
    val phone: String,
    val name: String?,
    val role: String,
    val city: String? = null,
    val avatar: String? = null,
    val bio: String? = null,
    val provinceId: String? = null,
    val provinceName: String? = null,
    val cityId: String? = null,
    val onboardingCompleted: Boolean = false,
    val locationLocked: Boolean = false,
    val acceptedTermsVersion: String? = null,
    val acceptedPrivacyVersion: String? = null
)
