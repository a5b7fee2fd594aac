/*
 * Supplies the onDispose handler for a DisposableEffect. When the effect leaves composition, it
 * stops and releases any recorder and deletes the recording, pending voice and camera files.
 */
package com.syrivan.app.feature.chat

import android.media.MediaRecorder
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import java.io.File

fun DisposableEffectScope.VoiceRecordingCleanup(
    voiceRecorder: MutableState<MediaRecorder?>,
    voiceRecordingFile: MutableState<File?>,
    pendingVoiceFile: MutableState<File?>,
    cameraOutputFile: MutableState<File?>
): DisposableEffectResult {
    return onDispose {
        voiceRecorder.value?.let { recorder ->
            runCatching { recorder.stop() }
            runCatching { recorder.release() }
        }
        voiceRecordingFile.value?.delete()
        pendingVoiceFile.value?.delete()
        cameraOutputFile.value?.delete()
    }
}
