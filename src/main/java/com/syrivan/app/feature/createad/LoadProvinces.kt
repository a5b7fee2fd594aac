package com.syrivan.app.feature.createad

import com.syrivan.app.data.model.SyrivanProvince
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.CreateAdV2Repository

/**
 * Fetches the province list from CreateAdV2Repository and passes the RemoteResult through
 * unchanged.
 */
internal suspend fun loadProvinces(): RemoteResult<List<SyrivanProvince>> {
    return CreateAdV2Repository.getProvinces()
}
