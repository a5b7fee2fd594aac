/*
 * Turns horizontal swipes on the ad gallery into image changes: drag amounts are summed while a
 * drag lasts, and when it ends a total beyond 70 in either direction asks onSelect for the
 * neighbouring index, never past the first or last image.
 */
package com.syrivan.app.feature.addetail

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

import com.syrivan.app.data.model.RemoteAd

internal class DetailGalleryDragHandler(
    private val selectedIndex: Int,
    private val ad: RemoteAd,
    private val onSelect: (Int) -> Unit
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Running total for the current drag; a leftward swipe is negative, so -80 at index 0 of
        // three images selects index 1.
        var drag = 0f
        detectHorizontalDragGestures(
            onDragStart = { drag = 0f },
            onDragEnd = {
                // A swipe beyond 70px moves to the next or previous image
                if (drag < -70f && selectedIndex < ad.images.lastIndex) onSelect(selectedIndex + 1)
                else if (drag > 70f && selectedIndex > 0) onSelect(selectedIndex - 1)
                drag = 0f
            },
            onDragCancel = { drag = 0f },
            onHorizontalDrag = { change, amount ->
                change.consume()
                drag += amount
            }
        )
    }
}
