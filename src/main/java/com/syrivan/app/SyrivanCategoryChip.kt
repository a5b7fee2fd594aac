/*
 * Draws one tappable category pill whose look hangs on a single selected flag. That flag picks the
 * fill, the border, the text colour and the font weight together. A selected chip is blue with
 * bold white text, and an unselected one has the surface colour, a border colour and medium-weight
 * text.
 */
package com.syrivan.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.syrivan.app.ui.design.SyrivanRadius
import com.syrivan.app.ui.design.SyrivanSpacing
import com.syrivan.app.ui.theme.SyrivanBlue
import com.syrivan.app.ui.theme.SyrivanBorder
import com.syrivan.app.ui.theme.SyrivanSurface
import com.syrivan.app.ui.theme.SyrivanText

/**
 * A pill for one feed category; the selected one is filled with the primary blue.
 */
@Composable
internal fun SyrivanCategoryChip(
    title: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // Surface with onClick makes the whole pill the tap target. When selected, the 1 dp border
    // takes the same blue as the fill, so no separate edge shows.
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(SyrivanRadius.Pill),
        color = if (selected) SyrivanBlue else SyrivanSurface,
        border = BorderStroke(1.dp, if (selected) SyrivanBlue else SyrivanBorder),
    ) {
        // maxLines = 1 keeps a long title from wrapping, so every chip keeps a one-line height.
        Text(
            text = title,
            modifier = Modifier.padding(horizontal = SyrivanSpacing.Md, vertical = SyrivanSpacing.Xs),
            color = if (selected) Color.White else SyrivanText,
            fontSize = 13.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
            maxLines = 1,
        )
    }
}
