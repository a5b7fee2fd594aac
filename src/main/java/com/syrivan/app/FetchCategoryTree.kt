package com.syrivan.app

import com.syrivan.app.data.model.SyrivanCategoryNode
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.CreateAdV2Repository

/**
 * Citește arborele de categorii Syrivan prin [CreateAdV2Repository.getCategoryTree].
 */
suspend fun fetchCategoryTree(): RemoteResult<List<SyrivanCategoryNode>> = CreateAdV2Repository.getCategoryTree()
