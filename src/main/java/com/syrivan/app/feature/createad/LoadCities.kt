/*
 * Fetches the cities of the given province by its id from CreateAdRepository and returns the
 * RemoteResult unchanged.
 */
package com.syrivan.app.feature.createad

import com.syrivan.app.data.model.SyrivanCity
import com.syrivan.app.data.model.SyrivanProvince
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.CreateAdRepository

internal suspend fun loadCities(
    province: SyrivanProvince
): RemoteResult<List<SyrivanCity>> {
    return CreateAdRepository.getCities(province.id)
}
