/*
 * Normalizes the resolver's MIME type for a URI by lowercasing it and cutting parameters after
 * ';', so "Text/HTML; charset=UTF-8" becomes "text/html". A missing or blank type falls back to
 * application/octet-stream.
 */
package com.syrivan.app.feature.chat

import android.content.Context
import android.net.Uri
import java.util.Locale

internal class ResolveMimeTypeAction(
    private val context: Context,
    private val uri: Uri
) {
    fun run(): String {
        return context.contentResolver.getType(uri)
            ?.lowercase(Locale.ROOT)
            ?.substringBefore(';')
            ?.takeIf { it.isNotBlank() }
            ?: "application/octet-stream"
    }
}
