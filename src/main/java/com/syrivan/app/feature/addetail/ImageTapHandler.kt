/*
 * A double tap toggles zoom. Above base zoom it resets the scale to 1; otherwise it jumps to 2.5.
 * Offsets are zeroed in both cases, so the 2.5 zoom centres on the image middle, not on the tap
 * point.
 */
package com.syrivan.app.feature.addetail

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class ImageTapHandler(
        private val imageScale: MutableState<Float>,
        private val imageOffsetX: MutableState<Float>,
        private val imageOffsetY: MutableState<Float>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() = detectTapGestures(onDoubleTap = {
        if (imageScale.value > 1.01f) {
            imageScale.value = 1f
            imageOffsetX.value = 0f
            imageOffsetY.value = 0f
        } else {
            imageScale.value = 2.5f
            imageOffsetX.value = 0f
            imageOffsetY.value = 0f
        }
    })
}
