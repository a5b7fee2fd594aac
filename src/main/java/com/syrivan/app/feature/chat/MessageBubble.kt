/*
 * Draws one chat message as a bubble and keeps the small state that bubble needs. The message is
 * first reduced to derived values: the body without its reply encoding, an image path taken from
 * the IMAGE type or from a marker prefix, a resolved media URL, and voice and file flags that
 * require that URL. These values choose both the tap action and the content row. A remembered
 * MediaPlayer drives voice playback, and three remembered values drive a full-screen image viewer
 * with zoom and pan. Selection and reply only go through the given callbacks, and the private
 * helpers format previews, durations, times and media URLs.
 */
package com.syrivan.app.feature.chat

import android.media.MediaPlayer
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.InsertDriveFile
import androidx.compose.material.icons.automirrored.rounded.Reply
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.syrivan.app.core.network.SyrivanHttpClient
import com.syrivan.app.data.model.ChatMessage
import com.syrivan.app.ui.components.SyrivanRemoteImage
import com.syrivan.app.ui.design.SyrivanRadius
import com.syrivan.app.ui.theme.SyrivanBlueDeep
import com.syrivan.app.ui.theme.SyrivanBorder
import com.syrivan.app.ui.theme.SyrivanSurface
import com.syrivan.app.ui.theme.SyrivanText
import com.syrivan.app.ui.theme.SyrivanTextTertiary

/**
 * One message of the conversation: the quoted message it replies to, then its text, image, file or
 * voice clip, and its time. A tap toggles the selection in selection mode; otherwise it opens the
 * image viewer or the file, or plays the voice clip. A long press starts the selection, and the
 * reply button beside the bubble makes it the reply target.
 */
@Composable
internal fun MessageBubble(
    message: ChatMessage,
    mine: Boolean,
    replyMessage: ChatMessage?,
    selectionModeActive: Boolean,
    selected: Boolean,
    onToggleSelection: () -> Unit,
    onStartSelection: () -> Unit,
    onReply: () -> Unit,
) {
    val uriHandler = LocalUriHandler.current
    // parseConversationReply splits off the reply encoding, so body holds only the written
    // content; a null text is parsed as an empty string.
    val body = parseConversationReply(message.text ?: "").body
    // An IMAGE message uses its mediaUrl as stored, while any other type counts as an image only
    // when the body begins with CONVERSATION_IMAGE_MARKER, in which case the trimmed rest of the
    // body is the path; a blank result becomes null, so neither the image row nor the viewer
    // appears.
    val imageUrl = when {
        message.type.equals("IMAGE", ignoreCase = true) -> message.mediaUrl
        body.startsWith(CONVERSATION_IMAGE_MARKER) -> body.removePrefix(CONVERSATION_IMAGE_MARKER).trim()
        else -> null
    }?.takeIf { it.isNotBlank() }
    // A relative path is turned into a full URL by chatMediaUrl; the IMAGE branch above does not
    // pass through this and hands the raw path to SyrivanRemoteImage.
    val mediaUrl = message.mediaUrl?.takeIf { it.isNotBlank() }?.let(::chatMediaUrl)
    // A VOICE or FILE message without a usable mediaUrl gets neither flag, so it shows no media
    // row and its tap does nothing outside selection mode.
    val isVoice = message.type.equals("VOICE", ignoreCase = true) && mediaUrl != null
    val isFile = message.type.equals("FILE", ignoreCase = true) && mediaUrl != null
    // A marker-image body is the image path itself, so it is not repeated as text; an IMAGE-typed
    // message keeps its body as a caption.
    val caption = if (body.startsWith(CONVERSATION_IMAGE_MARKER)) "" else body

    // The player sits in Compose state so that setting or clearing it recomposes the play/pause
    // icon through voicePlaying.
    val voicePlayer = remember { mutableStateOf<MediaPlayer?>(null) }
    // Keyed on message.id: when this bubble shows another message or leaves the composition, the
    // effect is disposed, and VoicePlayerDisposable receives the player state and the effect
    // scope.
    DisposableEffect(message.id) { VoicePlayerDisposable(voicePlayer, this) }
    val voicePlaying = voicePlayer.value != null
    // One tap stops and drops a running player; the next tap builds a fresh MediaPlayer, so
    // playback restarts from the beginning.
    val onToggleVoice: () -> Unit = {
        val current = voicePlayer.value
        if (current != null) {
            // stop can throw IllegalStateException in some player states, for example before
            // preparation finishes; wrapping each step separately lets release and the state reset
            // still run.
            runCatching { current.stop() }
            runCatching { current.release() }
            voicePlayer.value = null
        } else if (mediaUrl != null) {
            val player = MediaPlayer()
            val started = runCatching {
                player.setDataSource(mediaUrl)
                // prepareAsync returns at once, so playback starts only here, after the player
                // reports it is prepared.
                player.setOnPreparedListener { it.start() }
                // The identity check keeps a finished player from clearing the state when the
                // state already holds another player or null.
                player.setOnCompletionListener { finished ->
                    runCatching { finished.release() }
                    if (voicePlayer.value === finished) voicePlayer.value = null
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener for the same failure.
                player.setOnErrorListener { failed, _, _ ->
                    runCatching { failed.release() }
                    if (voicePlayer.value === failed) voicePlayer.value = null
                    true
                }
                player.prepareAsync()
            }.isSuccess
            // The state is set only after every setup call succeeded; a failure in setDataSource
            // or prepareAsync releases the unused player and leaves the bubble idle.
            if (started) voicePlayer.value = player else runCatching { player.release() }
        }
    }

    // Viewer visibility, zoom factor and pan offset; the buttons keep the zoom between 1 and 5,
    // and all three are reset when the viewer closes.
    val imageViewerOpen = remember { mutableStateOf(false) }
    val imageScale = remember { mutableStateOf(1f) }
    val imageOffset = remember { mutableStateOf(Offset.Zero) }

    val textColor = if (mine) Color.White else SyrivanText
    val secondaryColor = if (mine) Color.White.copy(alpha = 0.75f) else ConversationSecondary

    // Absolute arrangements ignore layout direction, so even in a right-to-left layout own
    // messages sit on the right and others' on the left.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp, vertical = 2.dp),
        horizontalArrangement = if (mine) Arrangement.Absolute.Right else Arrangement.Absolute.Left,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Children are ordered so the selection mark is on the outer edge and the reply button on
        // the inner side: mark, bubble, reply for others' messages, and reply, bubble, mark for
        // own ones.
        if (selectionModeActive && !mine) {
            SelectionMark(selected = selected, onClick = onToggleSelection)
            Spacer(Modifier.width(6.dp))
        }
        if (!selectionModeActive && mine) {
            ReplyButton(onReply)
        }
        // A tap is resolved in priority order: selection mode toggles first, then image, voice and
        // file; a text-only message ignores taps outside selection mode.
        Surface(
            modifier = Modifier
                .widthIn(max = 290.dp)
                .clip(RoundedCornerShape(SyrivanRadius.Large))
                .combinedClickable(
                    onClick = {
                        when {
                            selectionModeActive -> onToggleSelection()
                            imageUrl != null -> imageViewerOpen.value = true
                            isVoice -> onToggleVoice()
                            // isFile already implies a non-null mediaUrl, but the repeated check
                            // gives the smart cast; runCatching drops any exception from openUri,
                            // so a link that cannot be opened is ignored.
                            isFile && mediaUrl != null -> runCatching { uriHandler.openUri(mediaUrl) }
                        }
                    },
                    onLongClick = {
                        if (selectionModeActive) onToggleSelection() else onStartSelection()
                    },
                ),
            shape = RoundedCornerShape(SyrivanRadius.Large),
            color = if (mine) ConversationPrimary else SyrivanSurface,
            border = when {
                // The selection border overrides the usual style; own unselected bubbles have no
                // border and others' have a thin one.
                selected -> BorderStroke(2.dp, SyrivanBlueDeep)
                mine -> null
                else -> BorderStroke(1.dp, SyrivanBorder)
            },
        ) {
            Column(
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalAlignment = Alignment.End,
            ) {
                // The quote appears only when the caller passes a replyMessage, as a tinted
                // preview of at most two lines built by messageBubblePreview.
                if (replyMessage != null) {
                    Surface(
                        shape = RoundedCornerShape(SyrivanRadius.Small),
                        color = if (mine) Color.White.copy(alpha = 0.18f) else ConversationPrimarySoft,
                    ) {
                        Column(
                            modifier = Modifier.padding(horizontal = 9.dp, vertical = 6.dp),
                            horizontalAlignment = Alignment.End,
                        ) {
                            Text(text = "پاسخ به", color = secondaryColor, fontSize = 9.sp)
                            Text(
                                text = messageBubblePreview(replyMessage),
                                color = textColor,
                                fontSize = 11.sp,
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis,
                                textAlign = TextAlign.End,
                            )
                        }
                    }
                    Spacer(Modifier.height(6.dp))
                }
                when {
                    // Only one media row is drawn: for a message matching several cases, image
                    // comes before voice and voice before file.
                    imageUrl != null -> SyrivanRemoteImage(
                        imagePath = imageUrl,
                        contentDescription = "تصویر پیام",
                        modifier = Modifier
                            .size(width = 220.dp, height = 170.dp)
                            .clip(RoundedCornerShape(SyrivanRadius.Medium)),
                    )
                    // The duration is appended after a separator only when voiceDuration is
                    // non-null, formatted as m:ss by voiceDurationText.
                    isVoice -> Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = "پیام صوتی" + (message.voiceDuration?.let { " • ${voiceDurationText(it)}" } ?: ""),
                            color = textColor,
                            fontSize = 12.sp,
                        )
                        Spacer(Modifier.width(8.dp))
                        // Disabled in selection mode so a tap falls through to the bubble and
                        // toggles selection; outside it, both this button and the bubble call
                        // onToggleVoice.
                        Surface(
                            modifier = Modifier
                                .size(34.dp)
                                .clickable(enabled = !selectionModeActive, onClick = onToggleVoice),
                            shape = CircleShape,
                            color = if (mine) Color.White else ConversationPrimary,
                        ) {
                            Box(contentAlignment = Alignment.Center) {
                                Icon(
                                    imageVector = if (voicePlaying) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
                                    contentDescription = if (voicePlaying) "توقف پخش" else "پخش ویس",
                                    tint = if (mine) ConversationPrimary else Color.White,
                                )
                            }
                        }
                    }
                    isFile -> Row(verticalAlignment = Alignment.CenterVertically) {
                        // A null or blank fileName falls back to a generic label.
                        Text(
                            text = message.fileName?.takeIf { it.isNotBlank() } ?: "فایل پیوست",
                            color = textColor,
                            fontSize = 12.sp,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Spacer(Modifier.width(8.dp))
                        Icon(
                            imageVector = Icons.AutoMirrored.Rounded.InsertDriveFile,
                            contentDescription = "فایل",
                            tint = textColor,
                        )
                    }
                }
                if (caption.isNotBlank()) {
                    // The gap is added only when a media row sits above the caption.
                    if (imageUrl != null || isVoice || isFile) Spacer(Modifier.height(6.dp))
                    Text(
                        text = caption,
                        color = textColor,
                        fontSize = 13.sp,
                        lineHeight = 21.sp,
                        textAlign = TextAlign.End,
                    )
                }
                Spacer(Modifier.height(4.dp))
                // messageBubbleTime keeps only hours and minutes; a missing timestamp leaves an
                // empty line.
                Text(text = messageBubbleTime(message.createdAt), color = secondaryColor, fontSize = 9.sp)
            }
        }
        if (!selectionModeActive && !mine) {
            ReplyButton(onReply)
        }
        if (selectionModeActive && mine) {
            Spacer(Modifier.width(6.dp))
            SelectionMark(selected = selected, onClick = onToggleSelection)
        }
    }

    // The dialog needs both the open flag and a non-null imageUrl; the flag is remembered by
    // position, not tied to the message.
    if (imageViewerOpen.value && imageUrl != null) {
        // Closing also resets zoom and pan, so the next opening starts at scale 1 and centred.
        val closeViewer = {
            imageViewerOpen.value = false
            imageScale.value = 1f
            imageOffset.value = Offset.Zero
        }
        // usePlatformDefaultWidth = false lets the dialog cover the whole screen instead of the
        // platform's default dialog width.
        Dialog(
            onDismissRequest = closeViewer,
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black),
            ) {
                // pointerInput is keyed on imageUrl, so the gesture handler restarts for a new
                // image; it gets the same scale and offset states that the graphicsLayer block
                // reads.
                SyrivanRemoteImage(
                    imagePath = imageUrl,
                    contentDescription = "تصویر پیام",
                    modifier = Modifier
                        .fillMaxSize()
                        .pointerInput(imageUrl, ImageTransformHandler(imageScale, imageOffset))
                        .graphicsLayer {
                            // The states are read inside the layer block, so zoom and pan changes
                            // update the layer's transform; the offset is applied as translation
                            // in pixels.
                            val scale = imageScale.value
                            val offset = imageOffset.value
                            scaleX = scale
                            scaleY = scale
                            translationX = offset.x
                            translationY = offset.y
                        },
                    contentScale = ContentScale.Fit,
                )
                Row(
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .fillMaxWidth()
                        .padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Surface(
                        modifier = Modifier
                            .size(44.dp)
                            .clickable(onClick = closeViewer),
                        shape = CircleShape,
                        color = Color.White.copy(alpha = 0.16f),
                        content = ConversationScreenComposableSingletons.closeImageIcon,
                    )
                    Spacer(Modifier.weight(1f))
                    // The download button passes the image URL, resolved through chatMediaUrl, to
                    // the URI handler; failures are dropped by runCatching.
                    TextButton(
                        onClick = { runCatching { uriHandler.openUri(chatMediaUrl(imageUrl)) } },
                        content = ConversationScreenComposableSingletons.downloadImageButtonContent,
                    )
                }
                Row(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(24.dp),
                    horizontalArrangement = Arrangement.spacedBy(18.dp),
                ) {
                    Surface(
                        modifier = Modifier
                            .size(50.dp)
                            .clickable {
                                // Each tap divides by 1.5 with a floor of 1, so 2.25 goes to 1.5
                                // and then 1.0; once the scale is back at 1 the pan is cleared so
                                // the image is centred again.
                                val next = (imageScale.value / 1.5f).coerceIn(1f, 5f)
                                imageScale.value = next
                                if (next <= 1f) imageOffset.value = Offset.Zero
                            },
                        shape = CircleShape,
                        color = Color.White.copy(alpha = 0.16f),
                        content = ConversationScreenComposableSingletons.zoomOutIcon,
                    )
                    Surface(
                        modifier = Modifier
                            .size(50.dp)
                            .clickable {
                                // Each tap multiplies by 1.5 with a ceiling of 5: 1, 1.5, 2.25,
                                // 3.375, then 5 because 5.0625 is clamped; the pan offset is kept.
                                imageScale.value = (imageScale.value * 1.5f).coerceIn(1f, 5f)
                            },
                        shape = CircleShape,
                        color = Color.White.copy(alpha = 0.16f),
                        content = ConversationScreenComposableSingletons.zoomInIcon,
                    )
                }
            }
        }
    }
}

@Composable
private fun ReplyButton(onReply: () -> Unit) {
    // A 34 dp touch target around an 18 dp icon, in the tertiary text colour so it stays quiet
    // beside the bubble.
    IconButton(onClick = onReply, modifier = Modifier.size(34.dp)) {
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.Reply,
            contentDescription = "پاسخ",
            tint = SyrivanTextTertiary,
            modifier = Modifier.size(18.dp),
        )
    }
}

@Composable
private fun SelectionMark(selected: Boolean, onClick: () -> Unit) {
    // Filled with a check when selected, an empty outlined circle otherwise; its click calls the
    // same toggle as tapping the bubble.
    Surface(
        modifier = Modifier
            .size(24.dp)
            .clickable(onClick = onClick),
        shape = CircleShape,
        color = if (selected) ConversationPrimary else SyrivanSurface,
        border = if (selected) null else BorderStroke(1.5.dp, SyrivanBorder),
    ) {
        if (selected) {
            Box(contentAlignment = Alignment.Center) {
                Icon(
                    imageVector = Icons.Rounded.Check,
                    contentDescription = "انتخاب شده",
                    tint = Color.White,
                    modifier = Modifier.size(16.dp),
                )
            }
        }
    }
}

// Absolute URLs pass through; a relative path is joined onto the backend's base URL.
private fun chatMediaUrl(value: String): String =
    if (value.startsWith("http://", ignoreCase = true) || value.startsWith("https://", ignoreCase = true)) {
        value
    } else {
        SyrivanHttpClient.url(value)
    }

/**
 * The type is upper-cased before matching, so any letter case works; a FILE with a null name gets
 * a generic label, and unknown types fall back to conversationPreviewText on the text.
 */
private fun messageBubblePreview(message: ChatMessage): String = when (message.type.uppercase()) {
    "VOICE" -> "\uD83C\uDFA4 پیام صوتی"
    "FILE" -> "\uD83D\uDCCE " + (message.fileName ?: "فایل")
    "IMAGE" -> "\uD83D\uDDBC تصویر"
    else -> conversationPreviewText(message.text)
}

// Seconds as m:ss, e.g. 75 gives "1:15".
private fun voiceDurationText(seconds: Int): String = "%d:%02d".format(seconds / 60, seconds % 60)

// Hours and minutes of an ISO-style timestamp; null or blank gives "".
private fun messageBubbleTime(value: String?): String {
    if (value.isNullOrBlank()) return ""
    // Takes five characters after the first T, so a time part of 14:05:33 gives 14:05; a value
    // without T is returned unchanged.
    return if (value.contains("T")) value.substringAfter("T").take(5) else value
}
