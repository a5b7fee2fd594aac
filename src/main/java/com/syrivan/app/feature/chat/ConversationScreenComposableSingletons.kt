/*
 * Holds fixed Compose content as lambdas stored in internal vals of one singleton object, so every
 * caller in the module passes the same lambda instance rather than building a new one on each
 * recomposition. Lambdas typed RowScope.() -> Unit fit button content slots, whose content runs
 * inside a Row. Plain () -> Unit lambdas fit slots such as dialog titles, text-field placeholders,
 * menu item text and icon-button content. None takes arguments or holds state, so they can be used
 * in any order; theme colors come from ConversationPrimary, ConversationSecondary and
 * ConversationDanger.
 */
package com.syrivan.app.feature.chat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared static composable content used by the conversation screen's dialogs, buttons and bars.
object ConversationScreenComposableSingletons {

    /**
     * The cancel label is repeated in separate vals for each dialog and bar, so one button's text
     * can change without affecting the others.
     */
    internal val manageCancelButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "انصراف")
    }

    /**
     * No receiver is needed here, because title and text slots are plain composable lambdas rather
     * than Row content.
     */
    internal val deleteConversationDialogTitle: @Composable () -> Unit = {
        Text(text = "حذف گفتگو")
    }

    internal val deleteConversationDialogText: @Composable () -> Unit = {
        Text(text = "این گفتگو از لیست شما حذف می\u200cشود. مطمئن هستید؟")
    }

    internal val deleteConversationCancelButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "انصراف")
    }

    internal val deleteMessagesDialogTitle: @Composable () -> Unit = {
        Text(text = "حذف پیام\u200cها برای خودم")
    }

    /**
     * ConversationDanger sets this destructive confirm label apart from the neutral cancel label.
     * deleteSelectedButtonContent repeats the same text and color for the selection bar.
     */
    internal val deleteMessagesConfirmButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "حذف برای من",
            color = ConversationDanger
        )
    }

    internal val deleteMessagesCancelButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "انصراف")
    }

    /**
     * Placeholder text with no styling of its own, so it takes whatever text style the enclosing
     * field supplies.
     */
    internal val reportReasonPlaceholder: @Composable () -> Unit = {
        Text(text = "مثلاً پیام نامناسب یا مشکوک")
    }

    internal val reportCancelButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "انصراف")
    }

    internal val replyButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "پاسخ")
    }

    internal val reportButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "گزارش")
    }

    internal val downloadImageButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "دانلود عکس")
    }

    internal val deleteSelectedButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "حذف برای من",
            color = ConversationDanger
        )
    }

    internal val cancelSelectionButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "لغو")
    }

    /**
     * This hint sets its own 14.dp padding, secondary color, 11.sp size and end alignment, so
     * callers can place it without extra modifiers. TextAlign.End follows layout direction, so in
     * a right-to-left layout the text sits on the left edge.
     */
    internal val selectionHint: @Composable () -> Unit = {
        Text(
            text = "پیام\u200cها را انتخاب کن؛ برای خروج از حالت انتخاب، «لغو» را بزن.",
            modifier = Modifier.padding(14.dp),
            color = ConversationSecondary,
            fontSize = 11.sp,
            textAlign = TextAlign.End
        )
    }

    /**
     * The AutoMirrored arrow flips with layout direction, so it points the right way in
     * right-to-left layouts. The Box centers it within whatever bounds the caller gives.
     */
    internal val backIcon: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            Icon(
                imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
                contentDescription = "بازگشت",
                tint = ConversationPrimary
            )
        }
    }

    internal val viewAdMenuText: @Composable () -> Unit = {
        Text(text = "مشاهده آگهی")
    }

    internal val statusLoadingMenuText: @Composable () -> Unit = {
        Text(text = "در حال دریافت وضعیت گفتگو…")
    }

    internal val selectMessagesToReportMenuText: @Composable () -> Unit = {
        Text(text = "انتخاب پیام\u200cها برای گزارش")
    }

    internal val deleteConversationMenuText: @Composable () -> Unit = {
        Text(
            text = "حذف گفتگو از فهرست",
            color = ConversationDanger
        )
    }

    /**
     * No tint is set, so the Icon takes the content color of the surrounding button.
     */
    internal val dismissErrorButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Close,
            contentDescription = "بستن"
        )
    }

    /**
     * The white tint is fixed and does not follow the theme, unlike backIcon, which uses
     * ConversationPrimary.
     */
    internal val closeImageIcon: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            Icon(
                imageVector = Icons.Rounded.Close,
                contentDescription = "بستن تصویر",
                tint = Color.White
            )
        }
    }

    /**
     * Zoom controls use text glyphs at 27.sp instead of vector icons. Both share the same size and
     * color, so the pair looks matched.
     */
    internal val zoomOutIcon: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            Text(
                text = "\u2212",
                color = Color.White,
                fontSize = 27.sp
            )
        }
    }

    internal val zoomInIcon: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            Text(
                text = "+",
                color = Color.White,
                fontSize = 27.sp
            )
        }
    }

    /**
     * The color literal and FontWeight.Black are fixed here, so this glyph ignores the theme's
     * secondary and danger colors.
     */
    internal val clearReplyIcon: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            Text(
                text = "×",
                color = Color(0xFFDC2626),
                fontSize = 21.sp,
                fontWeight = FontWeight.Black
            )
        }
    }

    /**
     * This is the RowScope counterpart of a similar glyph, but smaller (18.sp) and in the
     * secondary color, for use as button content.
     */
    internal val closeAttachMenuButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "×",
            color = ConversationSecondary,
            fontSize = 18.sp,
            fontWeight = FontWeight.Black
        )
    }

    /**
     * Each attachment label starts with an emoji written as a UTF-16 surrogate-pair escape, then a
     * space and the Persian text.
     */
    internal val pickImageButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "\uD83D\uDDBC عکس")
    }

    internal val pickFileButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "\uD83D\uDCCE فایل")
    }

    internal val cameraButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "\uD83D\uDCF7 دوربین")
    }

    internal val recordVoiceButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "\uD83C\uDFA4 ضبط ویس")
    }

    internal val cancelRecordingButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "لغو ضبط")
    }

    /**
     * White is set explicitly, so this label does not take the button's default content color.
     */
    internal val finishRecordingButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "پایان ضبط",
            color = Color.White
        )
    }

    internal val deleteVoiceButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "حذف ویس")
    }

    /**
     * The explicit 23.dp size overrides Icon's default of 24.dp.
     */
    internal val attachIcon: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            Icon(
                imageVector = Icons.Rounded.Add,
                contentDescription = "پیوست",
                modifier = Modifier.size(23.dp),
                tint = ConversationPrimary
            )
        }
    }
}
