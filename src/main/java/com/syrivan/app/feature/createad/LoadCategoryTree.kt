package com.syrivan.app.feature.createad

import com.syrivan.app.data.model.SyrivanCategoryNode
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.CreateAdRepository

/**
 * Fetches the category tree from CreateAdRepository and passes the RemoteResult through
 * unchanged.
 */
internal suspend fun loadCategoryTree(): RemoteResult<List<SyrivanCategoryNode>> {
    return CreateAdRepository.getCategoryTree()
}
