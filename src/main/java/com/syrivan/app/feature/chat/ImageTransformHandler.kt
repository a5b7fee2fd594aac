/*
 * Turns pinch and drag gestures into the shared scale and offset state, which the composable
 * reading them uses to draw the image.
 */
package com.syrivan.app.feature.chat

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class ImageTransformHandler(
    private val imageScale: MutableState<Float>,
    private val imageOffset: MutableState<Offset>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Each event multiplies the scale by the zoom factor, clamped to 1..5: scale 4 with zoom
        // 1.5 gives 5, and 1.2 with zoom 0.5 gives 1, which also resets the offset.
        detectTransformGestures(
            panZoomLock = false,
            onGesture = { _, pan, zoom, _ ->
                val scale = imageScale.value
                val nextScale = (scale * zoom).coerceIn(1f, 5f)
                imageScale.value = nextScale
                // Panning only applies while zoomed in; at base scale the image is recentred.
                val nextOffset = if (nextScale <= 1f) Offset.Zero else imageOffset.value + pan
                imageOffset.value = nextOffset
            }
        )
    }
}
