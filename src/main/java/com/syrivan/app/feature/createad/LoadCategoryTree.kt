package com.syrivan.app.feature.createad

import com.syrivan.app.data.model.SyrivanCategoryNode
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.CreateAdV2Repository

/**
 * Fetches the category tree from CreateAdV2Repository and passes the RemoteResult through
 * unchanged.
 */
internal suspend fun loadCategoryTree(): RemoteResult<List<SyrivanCategoryNode>> {
    return CreateAdV2Repository.getCategoryTree()
}
