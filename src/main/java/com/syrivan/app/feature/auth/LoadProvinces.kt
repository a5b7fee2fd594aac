/*
 * Fetches the full province list from AuthRepository; it must be called from a coroutine.
 */
package com.syrivan.app.feature.auth

import com.syrivan.app.data.repository.AuthRepository

internal suspend fun loadProvinces() = AuthRepository.getProvinces()
