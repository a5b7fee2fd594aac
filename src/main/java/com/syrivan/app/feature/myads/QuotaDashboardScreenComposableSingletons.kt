/*
 * Holds the fixed parts of the quota dashboard as composable lambdas in one object, so Compose
 * receives the same instance on each recomposition. The header card takes its text colors from
 * MaterialTheme at composition time, so it follows whichever color scheme is active.
 */
package com.syrivan.app.feature.myads

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Stateless composable lambdas shared by the quota dashboard screen. */
object QuotaDashboardScreenComposableSingletons {
    /**
     * Draws a full-width column with 28dp padding that centers its children horizontally. The
     * LazyItemScope receiver lets it be passed directly as a lazy list item.
     */
    internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(28.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // No progress value is given, so the indicator is indeterminate and keeps spinning
                // for as long as this item is composed.
                CircularProgressIndicator()
                // Puts a fixed 12dp gap between the spinner and the message.
                Spacer(modifier = Modifier.height(12.dp))
                Text("در حال دریافت سهمیه‌ها...")
            }
    }

    internal val retryButtonContent: @Composable RowScope.() -> Unit = {
            Text("تلاش دوباره")
    }

    /**
     * spacedBy(5.dp) adds 5dp between the title and subtitle and none at the edges. Start
     * alignment places both texts at the layout-direction start, which is the right edge under
     * right-to-left layout.
     */
    internal val headerCardContent: @Composable () -> Unit = {
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(5.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = "سهمیه آگهی‌های من",
                    color = MaterialTheme.colorScheme.onPrimaryContainer,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Black,
                )
                // Uses the title's color at 72% alpha, so the subtitle looks lighter while keeping
                // the scheme's hue.
                Text(
                    text = "استفاده، باقی‌مانده و خرید ظرفیت هر دسته‌بندی",
                    color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.72f),
                    fontSize = 10.sp,
                )
            }
    }

    internal val searchPlaceholder: @Composable () -> Unit = {
            Text(
                "جستجو در دسته‌بندی‌ها...",
            )
    }

    internal val refreshButtonContent: @Composable RowScope.() -> Unit = {
            Text("به‌روزرسانی سهمیه‌ها")
    }

    internal val backButtonContent: @Composable RowScope.() -> Unit = {
            Text("بازگشت")
    }
}
