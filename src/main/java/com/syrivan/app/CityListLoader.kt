/*
 * Loads the full city list via HomeExtrasRepository.getAllCities and passes its RemoteResult back
 * unchanged.
 */
package com.syrivan.app

import com.syrivan.app.data.model.SyrivanCity
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.HomeExtrasRepository

internal class CityListLoader {
    suspend fun load(): RemoteResult<List<SyrivanCity>> = HomeExtrasRepository.getAllCities()
}
