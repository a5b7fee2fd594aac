/*
 * Maps a list index to its item's key; out-of-range indexes throw.
 */
package com.syrivan.app.feature.chat

internal class ConversationItemKey(
        private val key: (String) -> Any,
        private val items: List<String>
) : (Int) -> Any {
  override fun invoke(index: Int): Any = key(items[index])
}
