package com.syrivan.app.feature.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Per-row content for the support messages items block: one message bubble. */
@Composable
internal fun LazyItemScope.SupportMessageListItem(
    index: Int,
    items: List<SupportMessageUi>,
) {
        // Throws if the index falls outside items; nothing else is checked here.
        SupportMessageBubble(message = items[index])
}
