/*
 * Fetches the category tree via CreateAdRepository.getCategoryTree and returns its RemoteResult
 * unchanged.
 */
package com.syrivan.app

import com.syrivan.app.data.model.SyrivanCategoryNode
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.CreateAdRepository

internal class TaxonomyResultLoader {
    suspend fun load(): RemoteResult<List<SyrivanCategoryNode>> = CreateAdRepository.getCategoryTree()
}
