package com.syrivan.app.feature.chat

import android.content.Context
import android.net.Uri

internal class ReadAttachmentBytesAction(
    private val context: Context,
    private val uri: Uri,
    private val onTooLarge: () -> Unit
) {
    /**
     * Any read failure returns null; an attachment over the limit also calls onTooLarge.
     */
    fun run(): ByteArray? {
        return try {
            readChatAttachmentBytes(context, uri)
        } catch (_: ChatAttachmentTooLargeException) {
            // Flag the size problem so the caller can tell it apart from other read failures.
            onTooLarge()
            null
        } catch (_: Exception) {
            null
        }
    }
}
