package com.syrivan.app

import com.syrivan.app.data.model.SyrivanCategoryNode
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.CreateAdRepository

/**
 * Reads the Syrivan category tree through [CreateAdRepository.getCategoryTree].
 */
suspend fun fetchCategoryTree(): RemoteResult<List<SyrivanCategoryNode>> = CreateAdRepository.getCategoryTree()
