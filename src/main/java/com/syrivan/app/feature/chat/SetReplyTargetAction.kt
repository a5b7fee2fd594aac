/*
 * Binds one message into a no-argument callback that makes it the reply target through
 * setReplyTarget each time it is invoked.
 */
package com.syrivan.app.feature.chat

import androidx.compose.runtime.MutableState
import com.syrivan.app.data.model.ChatMessage

internal class SetReplyTargetAction(
    private val message: ChatMessage,
    private val replyTarget: MutableState<ChatMessage?>
) : () -> Unit {
    override fun invoke() {
        setReplyTarget(replyTarget, message)
    }
}
