package com.syrivan.app.feature.chat

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Quick-reply chip for items[index]. Tapping sends its text; taps are ignored while a send is
 * running, a voice clip is recording, or a recorded clip is pending.
 */
@Composable
fun LazyItemScope.ConversationItemContent(
        index: Int,
        items: List<String>,
        sending: Boolean,
        isRecordingVoice: Boolean,
        hasPendingVoice: Boolean,
        onQuickMessage: (String) -> Unit
) {
  // Index must be valid for items, or this throws.
  val message = items[index]
  // Clipping with the same 18.dp shape keeps the click ripple inside the rounded corners.
  Surface(
          modifier =
                  Modifier.clip(RoundedCornerShape(18.dp))
                          .clickable(
                                  enabled =
                                          !sending &&
                                                  !isRecordingVoice &&
                                                  !hasPendingVoice,
                                  onClick = { onQuickMessage(message) }
                          ),
          shape = RoundedCornerShape(18.dp),
          color = ConversationPrimarySoft,
          border = BorderStroke(1.dp, Color(0xFFD7E6FF))
  ) {
    Text(
            text = message,
            modifier = Modifier.padding(horizontal = 13.dp, vertical = 9.dp),
            color = ConversationPrimary,
            fontSize = 11.sp,
            maxLines = 1
    )
  }
}
