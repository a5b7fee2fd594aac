/*
 * Repairs text whose UTF-8 bytes were wrongly read as single-byte Latin-1 characters, returning an
 * empty string for null or blank input.
 */
package com.syrivan.app.core.text

object PersianTextFixer {
    fun fix(value: String?): String {
        if (value.isNullOrBlank()) return ""

        // Only text containing one of three marker characters is re-encoded; anything else, or any
        // failure, returns the input unchanged.
        return try {
            // If text contains typical mojibake pattern
            if (
                value.contains("\u00d8") ||
                value.contains("\u00d9") ||
                value.contains("\u00c3")
            ) {
                String(value.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
            } else {
                value
            }
        } catch (_: Exception) {
            value
        }
    }
}
