/*
 * Reads the voice file on the IO dispatcher and gives null when the file is missing or empty, or
 * reading it throws.
 */
package com.syrivan.app.feature.chat

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun readPendingVoiceBytes(outputFile: File): ByteArray? = withContext(Dispatchers.IO) {
    try {
        outputFile.takeIf { it.exists() && it.length() > 0L }?.readBytes()
    } catch (e: Exception) {
        null
    }
}
