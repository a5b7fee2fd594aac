/*
 * Shows an animated branded overlay on top of the app's content at launch, then fades it out and
 * removes it. The caller's content is composed underneath from the first frame, so it does not
 * wait for the overlay to finish. A single LaunchedEffect drives every Animatable. The entry
 * animations run in parallel with staggered delays, a pause follows, and then the whole overlay
 * fades. Only after that fade does a state flag drop the overlay from composition.
 */
package com.syrivan.app.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * This palette is used only by this splash. The three purple shades form the logo tile's gradient,
 * from light to dark.
 */
private val SyrivanSplashBackground = Color(0xFFF9F9FD)
private val SyrivanSplashText = Color(0xFF171521)
private val SyrivanSplashPurple = Color(0xFF6831D8)
private val SyrivanSplashPurpleLight = Color(0xFF8656EA)
private val SyrivanSplashPurpleDark = Color(0xFF5121C5)

@Composable
fun SyrivanLaunchSplash(content: @Composable () -> Unit) {
    // Stays true until the exit fade completes. Nothing sets it back, so once it turns false the
    // overlay leaves composition for good.
    var splashVisible by remember { mutableStateOf(true) }
    val splashAlpha = remember { Animatable(1f) }
    val logoAlpha = remember { Animatable(0f) }
    // The logo grows from 92% to full size while it fades in.
    val logoScale = remember { Animatable(0.92f) }
    val titleAlpha = remember { Animatable(0f) }
    // This value is in pixels, because graphicsLayer translationY takes pixels. The title slides
    // up 7 px to its resting position.
    val titleOffset = remember { Animatable(7f) }
    val subtitleAlpha = remember { Animatable(0f) }

    // Keyed on Unit, so the sequence runs once while this composable stays in composition. Leaving
    // and re-entering restarts it with fresh remembered state.
    LaunchedEffect(Unit) {
        // coroutineScope returns only after all five children finish. The slowest child is the
        // subtitle, with a 160 ms delay plus a 180 ms fade, so the entry phase lasts about 340 ms.
        coroutineScope {
            launch {
                logoAlpha.animateTo(1f, animationSpec = tween(160))
            }
            launch {
                logoScale.animateTo(1f, animationSpec = tween(240, easing = FastOutSlowInEasing))
            }
            launch {
                // The title's fade and slide share the same 90 ms delay, so they start together
                // while the logo is already partly visible.
                delay(90)
                titleAlpha.animateTo(1f, animationSpec = tween(180))
            }
            launch {
                delay(90)
                titleOffset.animateTo(0f, animationSpec = tween(200, easing = FastOutSlowInEasing))
            }
            launch {
                delay(160)
                subtitleAlpha.animateTo(1f, animationSpec = tween(180))
            }
        }
        // Holds the finished splash for 280 ms, then fades it over 160 ms, for a total run of
        // about 340 + 280 + 160 = 780 ms.
        delay(280)
        splashAlpha.animateTo(0f, animationSpec = tween(160, easing = FastOutSlowInEasing))
        // This is set only after the fade reaches zero, so the overlay never disappears abruptly
        // while it is still visible.
        splashVisible = false
    }

    Box(modifier = Modifier.fillMaxSize()) {
        // The content is emitted first and always composed, so it sits beneath the overlay instead
        // of waiting for it.
        content()
        if (splashVisible) {
            // zIndex 100 draws the overlay above every element that content() emits directly into
            // this Box, unless one of them sets a higher zIndex.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .zIndex(100f)
                    .graphicsLayer { alpha = splashAlpha.value }
                    .background(SyrivanSplashBackground),
                contentAlignment = Alignment.Center
            ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Alpha and scale are read inside graphicsLayer, so each animation frame updates
                // only the layer and does not recompose the layout. The tile keeps its 72 dp
                // layout size while it scales visually.
                Box(
                    modifier = Modifier
                        .graphicsLayer {
                            alpha = logoAlpha.value
                            scaleX = logoScale.value
                            scaleY = logoScale.value
                        }
                        .shadow(
                            elevation = 9.dp,
                            shape = RoundedCornerShape(20.dp),
                            ambientColor = SyrivanSplashPurple.copy(alpha = 0.16f),
                            spotColor = SyrivanSplashPurple.copy(alpha = 0.2f)
                        )
                        .size(72.dp)
                        .background(
                            brush = Brush.linearGradient(
                                listOf(
                                    SyrivanSplashPurpleLight,
                                    SyrivanSplashPurple,
                                    SyrivanSplashPurpleDark
                                )
                            ),
                            shape = RoundedCornerShape(20.dp)
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "T",
                        color = Color.White,
                        fontSize = 29.sp,
                        fontWeight = FontWeight.Black,
                        textAlign = TextAlign.Center
                    )
                }
                Spacer(Modifier.height(13.dp))
                Text(
                    text = "Syrivan",
                    modifier = Modifier.graphicsLayer {
                        alpha = titleAlpha.value
                        translationY = titleOffset.value
                    },
                    color = SyrivanSplashText,
                    fontSize = 23.sp,
                    fontWeight = FontWeight.Black,
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.height(3.dp))
                // The subtitle fades in last, starting at 160 ms, and does not slide.
                Text(
                    text = "\u062a\u0627\u0648\u06cc\u06a9\u0633\u0648",
                    modifier = Modifier.graphicsLayer { alpha = subtitleAlpha.value },
                    color = SyrivanSplashPurple,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
            }
            }
        }
    }
}
