package com.syrivan.app

import com.syrivan.app.data.model.syrivanCategoryDisplayName

/**
 * The category's name as the chips show it: a broken or blank name falls back to a title taken
 * from the slug ([syrivanCategoryDisplayName]).
 */
internal fun syrivanSafeCategoryTitle(name: String, slug: String?): String = syrivanCategoryDisplayName(name, slug)
