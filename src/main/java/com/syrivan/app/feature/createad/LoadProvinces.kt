package com.syrivan.app.feature.createad

import com.syrivan.app.data.model.SyrivanProvince
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.CreateAdRepository

/**
 * Fetches the province list from CreateAdRepository and passes the RemoteResult through
 * unchanged.
 */
internal suspend fun loadProvinces(): RemoteResult<List<SyrivanProvince>> {
    return CreateAdRepository.getProvinces()
}
