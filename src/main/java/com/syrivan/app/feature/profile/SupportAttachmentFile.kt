/*
 * Holds one attachment's raw bytes together with its file name and MIME type.
 */
package com.syrivan.app.feature.profile

internal data class SupportAttachmentFile(
    val bytes: ByteArray,
    val fileName: String,
    val mimeType: String,
)
