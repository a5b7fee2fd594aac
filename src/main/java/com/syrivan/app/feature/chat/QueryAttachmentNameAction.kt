/*
 * Wraps the shared attachment-name lookup for one content URI so the nullable name can be fetched
 * on demand.
 */
package com.syrivan.app.feature.chat

import android.content.Context
import android.net.Uri

internal class QueryAttachmentNameAction(
    private val context: Context,
    private val uri: Uri
) {
    fun run(): String? {
        return queryChatAttachmentName(context, uri)
    }
}
