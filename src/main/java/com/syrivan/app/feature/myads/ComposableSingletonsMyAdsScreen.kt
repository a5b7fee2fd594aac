package com.syrivan.app.feature.myads

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Stateless composable lambdas shared by the my-ads screen. */
object `ComposableSingletons$MyAdsScreenKt` {
    /**
     * Draws nothing. It is a fixed no-op composable for a slot that needs a value but should show
     * no content.
     */
    internal val `lambda$97910999`: @Composable () -> Unit = {
    }

    /**
     * The RowScope receiver matches the Material3 button content slot, typed RowScope.() -> Unit.
     * The other RowScope lambdas here follow the same rule.
     */
    internal val `lambda$_2005502132`: @Composable RowScope.() -> Unit = {
            Text("🛒 پرداخت با کافه‌بازار")
    }

    internal val `lambda$_1461495102`: @Composable () -> Unit = {
            Box(
                contentAlignment = Alignment.Center,
            ) {
                // The Box centres the glyph, so it stays in the middle whatever size the caller
                // gives the box.
                Text(
                    text = "←",
                    color = Blue,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
    }

    /**
     * The LazyItemScope receiver lets this be passed as one item of a lazy list. It is the
     * bordered white card shown when the ad list is empty.
     */
    internal val `lambda$_1704615573`: @Composable LazyItemScope.() -> Unit = {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(20.dp),
                color = Color.White,
                border = BorderStroke(1.dp, Border),
                content = `lambda$_851260282`,
            )
    }

    /**
     * Empty-state text: a bold title saying no ad has been posted yet, then a centred hint. The
     * hint says the urgent and ladder options become available on this page once an ad is posted
     * and approved.
     */
    internal val `lambda$_851260282`: @Composable () -> Unit = {
                Column(
                    modifier = Modifier.padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = "هنوز آگهی ثبت نکرده‌اید",
                        color = TextPrimary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        text = "بعد از ثبت و تأیید آگهی، فوری و نردبان از همین صفحه فعال می‌شوند.",
                        color = TextSecondary,
                        fontSize = 10.sp,
                        textAlign = TextAlign.Center,
                    )
                }
    }

    internal val `lambda$300925468`: @Composable () -> Unit = {
            Text(text = "حذف آگهی", fontWeight = androidx.compose.ui.text.font.FontWeight.Black)
    }

    internal val `lambda$700618225`: @Composable RowScope.() -> Unit = {
            Text("اصلاح و ارسال مجدد", fontWeight = androidx.compose.ui.text.font.FontWeight.Bold)
    }

    internal val `lambda$_1045689168`: @Composable RowScope.() -> Unit = {
            Text(
                text = "حذف کامل آگهی",
                fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
            )
    }

    internal val `lambda$_645258175`: @Composable RowScope.() -> Unit = {
            Text("انصراف")
    }

    internal val `lambda$_413397022`: @Composable RowScope.() -> Unit = {
            Text(
                text = "ویرایش",
                fontSize = 10.sp,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
            )
    }

    internal val `lambda$_557731257`: @Composable RowScope.() -> Unit = {
            Text(
                text = "ویرایش آگهی",
                fontSize = 10.sp,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
            )
    }

    /**
     * The Danger colour marks deletion as a destructive action, unlike the plain edit labels.
     */
    internal val `lambda$_691535980`: @Composable RowScope.() -> Unit = {
            Text(
                text = "حذف آگهی",
                color = Danger,
                fontSize = 10.sp,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
            )
    }

    internal val `lambda$_1124627117`: @Composable () -> Unit = {
            Text(
                text = "روش پرداخت",
                fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
            )
    }

    internal val `lambda$125958712`: @Composable RowScope.() -> Unit = {
            Text("انصراف")
    }

    internal val `lambda$102990973`: @Composable RowScope.() -> Unit = {
            Text(
                text = "حذف آگهی",
                color = Danger,
                fontSize = 10.sp,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
            )
    }

    internal val `lambda$_1194834403`: @Composable RowScope.() -> Unit = {
            Text(
                text = "حذف آگهی",
                color = Danger,
                fontSize = 10.sp,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
            )
    }

    internal val `lambda$_1262650983`: @Composable RowScope.() -> Unit = {
            Text(
                text = "فروخته شد",
                fontSize = 10.sp,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
            )
    }
}
