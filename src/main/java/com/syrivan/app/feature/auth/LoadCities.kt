/*
 * Fetches the cities of one province from AuthRepository, looked up by the province's id.
 */
package com.syrivan.app.feature.auth

import com.syrivan.app.data.model.AuthProvince
import com.syrivan.app.data.repository.AuthRepository

internal suspend fun loadCities(province: AuthProvince) = AuthRepository.getCities(province.id)
