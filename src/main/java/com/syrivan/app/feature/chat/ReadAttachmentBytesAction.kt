package com.syrivan.app.feature.chat

import android.content.Context
import android.net.Uri
import kotlin.jvm.internal.Ref

internal class ReadAttachmentBytesAction(
    private val context: Context,
    private val uri: Uri,
    private val tooLarge: Ref.BooleanRef
) {
    /**
     * Any read failure returns null. tooLarge is only ever set, never reset, so the caller must
     * start it at false.
     */
    fun run(): ByteArray? {
        return try {
            readChatAttachmentBytes(context, uri)
        } catch (_: ChatAttachmentTooLargeException) {
            // Flag the size problem so the caller can tell it apart from other read failures.
            tooLarge.element = true
            null
        } catch (_: Exception) {
            null
        }
    }
}
