package com.syrivan.app.feature.profile

/** keyLambda for the support list items block. */
class SupportListKeyLambda<T : Any>(
 private val key: (T) -> Any,
 private val items: List<T>,
  ) : Function1<Int, Any> {
    /**
     * The index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
