/*
 * Reads a URI's entire content into memory with no size limit, returning null when the resolver
 * opens no stream.
 */
package com.syrivan.app.feature.chat

import android.content.Context
import android.net.Uri

internal class ReadUriBytesAction(
    private val context: Context,
    private val uri: Uri
) {
    fun run(): ByteArray? {
        // The use block closes the stream after readBytes, including when reading throws.
        return context.contentResolver.openInputStream(uri)?.use { input -> input.readBytes() }
    }
}
