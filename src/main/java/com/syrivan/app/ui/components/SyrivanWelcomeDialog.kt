/*
 * Shows a one-time welcome dialog whose content depends on whether the account was just created.
 * SyrivanWelcomeDialog picks between a feature tour with three WelcomeFeature cards and a short
 * returning-user message. It holds no visibility state of its own, so the caller decides when to
 * show it and must hide it from onDismiss.
 */
package com.syrivan.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Celebration
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun SyrivanWelcomeDialog(
    mode: String,
    name: String?,
    onDismiss: () -> Unit
) {
    // The match is exact and case-sensitive, so "new", null-like strings or any other value all
    // get the returning-user variant.
    val isNew = mode == "NEW"

    // Both the confirm button and an outside tap or back press call onDismiss, so the dialog stays
    // visible until the caller removes it. The title's displayName falls back to a fixed greeting
    // when name is null or blank (for example "  "), and only the returning-user title uses it.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = onDismiss) {
                // The button label changes with isNew, but both labels only dismiss the dialog.
                Text(if (isNew) "شروع کنیم 🚀" else "بستن")
            }
        },
        title = {
            val displayName = name?.takeIf { it.isNotBlank() } ?: "دوست تاویکسویی"

            Text(
                text = if (isNew) {
                    "به تاویکسو خوش اومدی 👋"
                } else {
                    "خوش اومدی $displayName 👋"
                },
                modifier = Modifier.fillMaxWidth(),
                fontSize = 20.sp,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.End
            )
        },
        text = {
            if (isNew) {
                // spacedBy(8.dp) puts an even gap between the intro text, the three cards and the
                // icon, with nothing added before the first or after the last.
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        "حسابت با موفقیت ساخته شد. از اینجا می‌تونی آگهی‌هات رو منتشر کنی، چیزهایی که می‌خوای پیدا کنی و به‌راحتی با خریدار یا فروشنده در ارتباط باشی.",
                        fontSize = 12.sp,
                        lineHeight = 20.sp
                    )

                    WelcomeFeature(
                        title = "آگهی خودت رو منتشر کن",
                        body = "کالا، خدمات یا هر چیزی که برای فروش داری رو معرفی کن و آگهی خودت رو بساز."
                    )

                    WelcomeFeature(
                        title = "چیزی که می‌خوای پیدا کن",
                        body = "بین آگهی‌های مختلف جست‌وجو کن و گزینه مناسب خودت رو پیدا کن."
                    )

                    WelcomeFeature(
                        title = "با طرف مقابل در ارتباط باش",
                        body = "درباره آگهی گفتگو کن و برای خرید یا فروش با طرف مقابل هماهنگ شو."
                    )

                    // The icon sits at the start edge because the Column aligns its children to
                    // Start and this Surface is not full width.
                    Surface(
                        shape = RoundedCornerShape(14.dp),
                        color = MaterialTheme.colorScheme.primaryContainer
                    ) {
                        // A null contentDescription marks the icon as decorative, so accessibility
                        // services skip it.
                        Icon(
                            Icons.Rounded.Celebration,
                            contentDescription = null,
                            modifier = Modifier.padding(10.dp).size(26.dp),
                            tint = MaterialTheme.colorScheme.onPrimaryContainer
                        )
                    }
                }
            } else {
                // Returning users see only this single paragraph, with no cards or icon.
                Text(
                    "خوشحالیم دوباره می‌بینیمت. آگهی‌ها، پیام‌ها و حساب شما آماده‌اند.",
                    fontSize = 12.sp,
                    lineHeight = 21.sp
                )
            }
        },
        shape = RoundedCornerShape(26.dp)
    )
}

/**
 * Renders one titled card, used only by the new-account branch above.
 */
@Composable
private fun WelcomeFeature(title: String, body: String) {
    // fillMaxWidth makes every card span the dialog width whatever its text length, so the cards
    // line up.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = MaterialTheme.colorScheme.surfaceVariant
    ) {
        Column(
            modifier = Modifier.padding(11.dp),
            verticalArrangement = Arrangement.spacedBy(3.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The title is drawn heavier and 2sp larger than the body, which keeps each card
            // readable at these small sizes.
            Text(title, fontSize = 11.sp, fontWeight = FontWeight.Black)
            Text(
                body,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 9.sp,
                lineHeight = 16.sp
            )
        }
    }
}
