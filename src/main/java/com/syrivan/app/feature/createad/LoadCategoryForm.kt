/*
 * Fetches the form for the chosen category node by its id from CreateAdRepository and returns the
 * RemoteResult unchanged.
 */
package com.syrivan.app.feature.createad

import com.syrivan.app.data.model.SyrivanCategoryForm
import com.syrivan.app.data.model.SyrivanCategoryNode
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.CreateAdRepository

internal suspend fun loadCategoryForm(
    category: SyrivanCategoryNode
): RemoteResult<SyrivanCategoryForm> {
    return CreateAdRepository.getCategoryForm(category.id)
}
