package com.syrivan.app.feature.chat

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.ByteArrayOutputStream

// The backend refuses uploads over 15 MB.
private const val MAX_CHAT_ATTACHMENT_BYTES = 15 * 1024 * 1024

/**
 * The display name the content provider gives for uri, else the last path segment; null when
 * neither is known.
 */
internal fun queryChatAttachmentName(context: Context, uri: Uri): String? {
    val displayName = runCatching {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
        }
    }.getOrNull()
    return displayName?.takeIf { it.isNotBlank() }
        ?: uri.lastPathSegment?.substringAfterLast('/')?.takeIf { it.isNotBlank() }
}

/**
 * Reads the whole attachment. Throws ChatAttachmentTooLargeException past the upload limit, and
 * other exceptions when the content cannot be read.
 */
internal fun readChatAttachmentBytes(context: Context, uri: Uri): ByteArray {
    val input = context.contentResolver.openInputStream(uri)
        ?: throw IllegalStateException("فایل انتخاب‌شده قابل خواندن نیست.")
    return input.use { stream ->
        val output = ByteArrayOutputStream()
        val buffer = ByteArray(8 * 1024)
        while (true) {
            val read = stream.read(buffer)
            if (read < 0) break
            output.write(buffer, 0, read)
            if (output.size() > MAX_CHAT_ATTACHMENT_BYTES) throw ChatAttachmentTooLargeException()
        }
        output.toByteArray()
    }
}
