/*
 * Holds the fixed pieces of the my-ads screen as composable lambdas in one object, so each is
 * created once and Compose receives the same reference on every recomposition. Most have a
 * RowScope receiver, which matches the content slot of Material 3 buttons. The LazyItemScope one
 * fits a lazy list item, and the plain ones fit dialog titles or card bodies. None take parameters
 * or read state, so what they draw depends only on the fixed strings and on color values defined
 * outside this object.
 */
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
object MyAdsScreenComposableSingletons {
    /**
     * Emits no UI at all, filling a composable slot with nothing.
     */
    internal val emptyConfirmButton: @Composable () -> Unit = {
    }

    /**
     * Plain Text with no style arguments, so its color and size come from the enclosing button's
     * content style.
     */
    internal val bazaarPaymentButtonContent: @Composable RowScope.() -> Unit = {
            Text("🛒 پرداخت با کافه‌بازار")
    }

    internal val backIcon: @Composable () -> Unit = {
            Box(
                contentAlignment = Alignment.Center,
            ) {
                // The Box centers the arrow glyph within the slot's bounds; Blue is a color
                // defined outside this object.
                Text(
                    text = "←",
                    color = Blue,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
    }

    /**
     * Draws a full-width white card with 20dp corners and a 1dp border, with emptyAdsCardContent
     * as its body. That property is declared and initialized after this one. It is read only when
     * this lambda runs during composition, after the object has finished initializing, so the
     * reference is already set.
     */
    internal val emptyAdsItem: @Composable LazyItemScope.() -> Unit = {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(20.dp),
                color = Color.White,
                border = BorderStroke(1.dp, Border),
                content = emptyAdsCardContent,
            )
    }

    /**
     * Uses 24dp padding on all sides, and horizontalAlignment centers each Text within the column.
     */
    internal val emptyAdsCardContent: @Composable () -> Unit = {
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
                    // TextAlign.Center also centers every wrapped line of this longer text;
                    // horizontalAlignment alone would center only the text block.
                    Text(
                        text = "بعد از ثبت و تأیید آگهی، فوری و نردبان از همین صفحه فعال می‌شوند.",
                        color = TextSecondary,
                        fontSize = 10.sp,
                        textAlign = TextAlign.Center,
                    )
                }
    }

    /**
     * FontWeight.Black is heavier than the Bold used by the other titles and labels here.
     */
    internal val deleteAdDialogTitle: @Composable () -> Unit = {
            Text(text = "حذف آگهی", fontWeight = FontWeight.Black)
    }

    internal val fixAndResubmitButtonContent: @Composable RowScope.() -> Unit = {
            Text("اصلاح و ارسال مجدد", fontWeight = FontWeight.Bold)
    }

    internal val deleteAdConfirmButtonContent: @Composable RowScope.() -> Unit = {
            Text(
                text = "حذف کامل آگهی",
                fontWeight = FontWeight.Bold,
            )
    }

    internal val deleteAdCancelButtonContent: @Composable RowScope.() -> Unit = {
            Text("انصراف")
    }

    /**
     * Shares its 10sp bold style with editAdButtonContent; the two differ only in label.
     */
    internal val editButtonContent: @Composable RowScope.() -> Unit = {
            Text(
                text = "ویرایش",
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
            )
    }

    internal val editAdButtonContent: @Composable RowScope.() -> Unit = {
            Text(
                text = "ویرایش آگهی",
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
            )
    }

    /**
     * approvedDeleteButtonContent, rejectedDeleteButtonContent and deleteButtonContent have
     * identical text and style but are separate instances, so editing one leaves the others
     * unchanged.
     */
    internal val approvedDeleteButtonContent: @Composable RowScope.() -> Unit = {
            Text(
                text = "حذف آگهی",
                color = Danger,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
            )
    }

    internal val paymentMethodDialogTitle: @Composable () -> Unit = {
            Text(
                text = "روش پرداخت",
                fontWeight = FontWeight.Bold,
            )
    }

    internal val paymentMethodCancelButtonContent: @Composable RowScope.() -> Unit = {
            Text("انصراف")
    }

    internal val rejectedDeleteButtonContent: @Composable RowScope.() -> Unit = {
            Text(
                text = "حذف آگهی",
                color = Danger,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
            )
    }

    internal val deleteButtonContent: @Composable RowScope.() -> Unit = {
            Text(
                text = "حذف آگهی",
                color = Danger,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
            )
    }

    internal val markSoldButtonContent: @Composable RowScope.() -> Unit = {
            Text(
                text = "فروخته شد",
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
            )
    }
}
