package com.syrivan.app.feature.profile

/** The key of each item in the support ticket items block. */
class TicketListKeyAt<T : Any>(
 private val key: (T) -> Any,
 private val items: List<T>,
  ) : (Int) -> Any {
    /**
     * The index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
