/*
 * Binds one message into a no-argument callback that starts message selection through
 * startMessageSelection, passing this message's id as the initial selected id.
 */
package com.syrivan.app.feature.chat

import androidx.compose.runtime.MutableState
import com.syrivan.app.data.model.ChatMessage

internal class StartMessageSelectionAction(
    private val message: ChatMessage,
    private val selectionMode: MutableState<Boolean>,
    private val selectedMessageIds: MutableState<Set<String>>
) : () -> Unit {
    /**
     * Only the state holders are captured, so the values that startMessageSelection sees are the
     * ones current at invocation.
     */
    override fun invoke() {
        startMessageSelection(
            selectionMode = selectionMode,
            selectedMessageIds = selectedMessageIds,
            initialMessageId = message.id
        )
    }
}
