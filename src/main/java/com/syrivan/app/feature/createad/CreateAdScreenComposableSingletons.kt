/*
 * Keeps the create-ad screen's fixed pieces of Compose UI as lambda fields of one singleton
 * object, so each lambda is built once and every caller shares the same instance. Each field holds
 * fixed content with no parameters or state: button labels, the rules dialog title and body, a
 * remove-image mark and a "cover" label in two colors.
 */
package com.syrivan.app.feature.createad

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Compose lambda storage for [CreateAdScreen]. */
internal object CreateAdScreenComposableSingletons {
    /**
     * The RowScope receiver means this lambda can only be invoked where a RowScope is available,
     * such as a Material3 Button content slot.
     */
    val cameraButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            "📷",
            fontSize = 18.sp
        )
    }

    /**
     * Persian label meaning "Confirm and send for review"; 12.sp bold keeps it compact within its
     * row.
     */
    val submitForReviewButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            "تأیید و ارسال برای بررسی",
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }

    val editAdButtonContent: @Composable RowScope.() -> Unit = {
        Text("ویرایش آگهی")
    }

    /**
     * The title reads "Before posting an ad, read the rules". TextAlign.Right together with
     * fillMaxWidth pins the Persian text to the right edge whatever the layout direction.
     */
    val rulesDialogTitle: @Composable () -> Unit = {
        Text(
            "قبل از ثبت آگهی، قوانین را بخوانید",
            modifier = Modifier.fillMaxWidth(),
            color = CreateText,
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Right
        )
    }

    /**
     * heightIn caps the body at 360.dp and verticalScroll lets longer content scroll instead of
     * stretching the dialog; rememberScrollState keeps the scroll position across recompositions.
     */
    val rulesDialogBody: @Composable () -> Unit = {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 360.dp)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.End
        ) {
            // The heading says "The following cause an ad to be rejected:"; the five bullets below
            // list betting and gambling, unauthorized promotion of others' sites or channels,
            // illegal goods, fake or misleading ads, and content that doesn't match the ad.
            Text(
                "موارد زیر باعث رد شدن آگهی می‌شوند:",
                modifier = Modifier.fillMaxWidth(),
                color = CreateText,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Right
            )
            // Spacing runs 12.dp under the heading, 8.dp between bullets, 14.dp before the warning
            // and 5.dp inside it, grouping the warning apart from the list.
            Spacer(Modifier.height(12.dp))
            Text(
                "• آگهی‌های شرط‌بندی، قمار و پیش‌بینی با پول ممنوع است.",
                modifier = Modifier.fillMaxWidth(),
                color = CreateTextSecondary,
                fontSize = 12.sp,
                textAlign = TextAlign.Right
            )
            Spacer(Modifier.height(8.dp))
            Text(
                "• تبلیغ سایت، اپلیکیشن، کانال یا گروه دیگران بدون مجوز مدیریت ممنوع است.",
                modifier = Modifier.fillMaxWidth(),
                color = CreateTextSecondary,
                fontSize = 12.sp,
                textAlign = TextAlign.Right
            )
            Spacer(Modifier.height(8.dp))
            Text(
                "• انتشار کالاها و خدمات غیرقانونی یا ممنوعه مجاز نیست.",
                modifier = Modifier.fillMaxWidth(),
                color = CreateTextSecondary,
                fontSize = 12.sp,
                textAlign = TextAlign.Right
            )
            Spacer(Modifier.height(8.dp))
            Text(
                "• آگهی جعلی، تکراری یا دارای اطلاعات گمراه‌کننده رد می‌شود.",
                modifier = Modifier.fillMaxWidth(),
                color = CreateTextSecondary,
                fontSize = 12.sp,
                textAlign = TextAlign.Right
            )
            Spacer(Modifier.height(8.dp))
            Text(
                "• عنوان، تصاویر و توضیحات باید با موضوع واقعی آگهی مطابقت داشته باشند.",
                modifier = Modifier.fillMaxWidth(),
                color = CreateTextSecondary,
                fontSize = 12.sp,
                textAlign = TextAlign.Right
            )
            Spacer(Modifier.height(14.dp))
            // "Important warning", drawn in CreateDanger with the following sentence, which says
            // violating ads will be rejected at review.
            Text(
                "هشدار مهم",
                modifier = Modifier.fillMaxWidth(),
                color = CreateDanger,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Right
            )
            Spacer(Modifier.height(5.dp))
            Text(
                "آگهی‌های مغایر قوانین در مرحله بررسی رد خواهند شد.",
                modifier = Modifier.fillMaxWidth(),
                color = CreateDanger,
                fontSize = 12.sp,
                textAlign = TextAlign.Right
            )
        }
    }

    /**
     * A fixed 27.dp box centers the × mark; it has no click handling of its own, so any tap
     * behavior must come from the caller.
     */
    val removeImageBadge: @Composable () -> Unit = {
        Box(
            modifier = Modifier.size(27.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                "×",
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }

    /**
     * Reads "Cover"; the padding gives the small 9.sp text room inside whatever background the
     * caller draws.
     */
    val coverLabelWhite: @Composable () -> Unit = {
        Text(
            "کاور",
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            color = Color.White,
            fontSize = 9.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Identical to coverLabelWhite except for the CreatePrimary text color; the caller picks
     * whichever variant suits its background.
     */
    val coverLabelPrimary: @Composable () -> Unit = {
        Text(
            "کاور",
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            color = CreatePrimary,
            fontSize = 9.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
