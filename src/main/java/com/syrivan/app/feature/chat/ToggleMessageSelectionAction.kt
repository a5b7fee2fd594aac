/*
 * Binds one message into a no-argument callback that passes its id, the shared selected-id set and
 * the selection-mode flag to toggleMessageSelection each time it is invoked.
 */
package com.syrivan.app.feature.chat

import androidx.compose.runtime.MutableState
import com.syrivan.app.data.model.ChatMessage

internal class ToggleMessageSelectionAction(
    private val message: ChatMessage,
    private val selectedMessageIds: MutableState<Set<String>>,
    private val selectionMode: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        toggleMessageSelection(
            selectedMessageIds = selectedMessageIds,
            selectionMode = selectionMode,
            messageId = message.id
        )
    }
}
