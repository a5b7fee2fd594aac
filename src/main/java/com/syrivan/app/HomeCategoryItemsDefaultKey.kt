package com.syrivan.app

private object HomeCategoryItemsDefaultKey : (Any) -> Any? {
    /**
     * Returns null for every item, whatever its type.
     */
    override fun invoke(item: Any): Any? = null
}
