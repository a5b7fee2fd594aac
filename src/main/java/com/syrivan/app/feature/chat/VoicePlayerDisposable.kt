/*
 * Frees the shared MediaPlayer when the disposable effect ends, and clears the state so later
 * reads see no player.
 */
package com.syrivan.app.feature.chat

import android.media.MediaPlayer

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState

class VoicePlayerDisposable(
    private val voicePlayer: MutableState<MediaPlayer?>,
    private val scope: DisposableEffectScope
) : DisposableEffectResult {
    override fun dispose() {
        // Any exception from release is swallowed, so the state is still cleared.
        voicePlayer.value?.let { runCatching { it.release() } }
        voicePlayer.value = null
    }
}
