package com.syrivan.app.feature.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// Item content for the support message list: draws the bubble for the message at the given index.
internal class SupportMessageItemContent(
    private val items: List<SupportMessageUi>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val message = items[index]
        SupportMessageBubble(message)
    }
}
