/*
 * Pinch-zoom, pan and swipe navigation for an ad's image viewer, sharing scale and offset state
 * with the tap handler. One child coroutine resets the swipe counters on each new touch, while
 * detectTransformGestures updates scale and offsets for every transform event. Scale is clamped to
 * 1..5, and offsets are clamped so the scaled image cannot slide past its edges. At base zoom,
 * horizontal pan accumulates until it passes 80 px and calls onSelect once for that gesture.
 */
package com.syrivan.app.feature.addetail

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.syrivan.app.data.model.RemoteAd
import kotlin.math.abs
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal class ImageGestureHandler(
    private val selectedIndex: Int,
    private val ad: RemoteAd,
    private val onSelect: (Int) -> Unit,
    private val imageScale: MutableState<Float>,
    private val imageOffsetX: MutableState<Float>,
    private val imageOffsetY: MutableState<Float>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() = coroutineScope {
        var swipeDeltaX = 0f
        var swipeFired = false
        // Every new touch starts a new gesture, so the swipe counters start over from its first down.
        launch {
            awaitEachGesture {
                // The Initial pass with requireUnconsumed=false lets the reset see the down event
                // before the transform detector consumes anything.
                awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                swipeDeltaX = 0f
                swipeFired = false
            }
        }
        detectTransformGestures(panZoomLock = false) { centroid, pan, gestureZoom, _ ->
            val currentScale = imageScale.value
            val nextScale = (currentScale * gestureZoom).coerceIn(1f, 5f)
            if (nextScale > 1.01f) {
                // Zoom around the gesture centroid and keep the image inside its bounds.
                val scaleRatio = nextScale / currentScale
                val widthHalf = size.width / 2f
                val heightHalf = size.height / 2f
                val maxX = (size.width * (nextScale - 1f)) / 2f
                val maxY = (size.height * (nextScale - 1f)) / 2f
                imageOffsetX.value =
                    (imageOffsetX.value * scaleRatio + (centroid.x - widthHalf) * (1f - scaleRatio) + pan.x)
                        .coerceIn(-maxX, maxX)
                imageOffsetY.value =
                    (imageOffsetY.value * scaleRatio + (centroid.y - heightHalf) * (1f - scaleRatio) + pan.y)
                        .coerceIn(-maxY, maxY)
            } else {
                imageOffsetX.value = 0f
                imageOffsetY.value = 0f
                // At base zoom a horizontal swipe switches to the neighbouring image, once per gesture.
                if (currentScale <= 1.01f && abs(gestureZoom - 1f) < 0.02f) {
                    if (!swipeFired) {
                        swipeDeltaX += pan.x
                        when {
                            // A leftward drag (negative delta) moves to the next image. With no
                            // images, lastIndex is −1, so neither branch fires.
                            swipeDeltaX < -80f && selectedIndex < ad.images.lastIndex -> {
                                swipeFired = true
                                onSelect(selectedIndex + 1)
                            }
                            swipeDeltaX > 80f && selectedIndex > 0 -> {
                                swipeFired = true
                                onSelect(selectedIndex - 1)
                            }
                        }
                    }
                }
            }
            // The offset maths above used the previous scale captured in currentScale, so the new
            // scale is stored only now.
            imageScale.value = nextScale
        }
    }
}
