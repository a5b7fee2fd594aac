/*
 * Submits the onboarding form through AuthRepository, sending the chosen province and city only by
 * their ids.
 */
package com.syrivan.app.feature.auth

import com.syrivan.app.data.model.AuthCity
import com.syrivan.app.data.model.AuthProvince
import com.syrivan.app.data.repository.AuthRepository

/**
 * Arguments go through positionally, so the two adjacent consent flags must keep their order.
 */
internal suspend fun completeOnboardingRequest(
    token: String,
    fullName: String,
    province: AuthProvince,
    city: AuthCity,
    acceptedTerms: Boolean,
    acceptedPrivacy: Boolean,
) = AuthRepository.completeOnboarding(
    token,
    fullName,
    province.id,
    city.id,
    acceptedTerms,
    acceptedPrivacy,
)
