/*
 * Holds the fixed pieces of the account screen (dialog texts, section headers, loading bars,
 * empty-state cards, info blocks and branding) as composable lambdas kept in one object, so
 * callers pass a reference into a slot instead of writing the UI inline. Each val is built once,
 * when the object is first used, and that same lambda instance is handed to every caller. The
 * receiver type shows where a piece fits: RowScope lambdas fill button content rows, LazyItemScope
 * lambdas are item bodies in a lazy list, and plain lambdas fill dialog, label or Surface slots.
 * No piece takes parameters or reads state, so each one draws the same output every time it runs.
 */
package com.syrivan.app.feature.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Flag
import androidx.compose.material.icons.rounded.Groups
import androidx.compose.material.icons.rounded.HelpOutline
import androidx.compose.material.icons.rounded.Image
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Lightbulb
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.OpenInNew
import androidx.compose.material.icons.rounded.Policy
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Security
import androidx.compose.material.icons.rounded.VerifiedUser
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.syrivan.app.R

// Static composable content reused by the account screen.
object UserAccountScreenComposables {
    /**
     * The logout dialog is split into four slot lambdas: confirm, dismiss, title and message. Only
     * the confirm text is tinted with ADanger, which sets the exit action apart from the neutral
     * dismiss text.
     */
    internal val logoutConfirmButtonText: @Composable RowScope.() -> Unit = { Text("خروج", color = ADanger) }
    internal val logoutDismissButtonText: @Composable RowScope.() -> Unit = { Text("انصراف") }
    internal val logoutDialogTitle: @Composable () -> Unit = { Text("خروج از حساب") }
    internal val logoutDialogMessage: @Composable () -> Unit = { Text("می‌خواهید از این دستگاه خارج شوید؟") }
    /**
     * The icon has a contentDescription, unlike the decorative icons further down, so screen
     * readers announce it when it is used as a standalone tappable control.
     */
    internal val refreshIcon: @Composable () -> Unit = { Icon(Icons.Rounded.Refresh, contentDescription = "بروزرسانی", tint = APrimary) }
    /**
     * ContentScale.Fit scales the drawable to fit inside the 30dp square while keeping its aspect
     * ratio, so a non-square image leaves empty bands rather than being cropped.
     */
    internal val supportImage: @Composable () -> Unit = { Image(painter = painterResource(id = R.drawable.syrivan_support_headset), contentDescription = "پشتیبانی", modifier = Modifier.size(30.dp), contentScale = ContentScale.Fit) }
    /**
     * No progress value is passed, so the bar is indeterminate and animates until the caller stops
     * emitting this item.
     */
    internal val overviewLoadingIndicator: @Composable LazyItemScope.() -> Unit = { LinearProgressIndicator(modifier = Modifier.fillMaxWidth(), color = APrimary) }
    /**
     * fillMaxWidth gives the Text the whole row width, which is what lets textAlign take effect. A
     * Text that only wraps its content would show no alignment at all. The other section headers
     * repeat this same style.
     */
    internal val overviewHeader: @Composable LazyItemScope.() -> Unit = { Text("نمای کلی", color = AText, fontWeight = FontWeight.Bold, fontSize = 14.sp, textAlign = TextAlign.End, modifier = Modifier.fillMaxWidth()) }
    internal val activitiesHeader: @Composable LazyItemScope.() -> Unit = { Text("فعالیت‌های من", color = AText, fontWeight = FontWeight.Bold, fontSize = 14.sp, textAlign = TextAlign.End, modifier = Modifier.fillMaxWidth()) }
    internal val accountSettingsHeader: @Composable LazyItemScope.() -> Unit = { Text("تنظیمات حساب", color = AText, fontWeight = FontWeight.Bold, fontSize = 14.sp, textAlign = TextAlign.End, modifier = Modifier.fillMaxWidth()) }
    /**
     * The wallet dialog pieces and the payment dialog pieces below are separate vals that hold
     * identical titles and button texts, so an edit to one set does not reach the other.
     */
    internal val walletBazaarButtonText: @Composable RowScope.() -> Unit = { Text("کافه‌بازار") }
    internal val walletDismissButtonText: @Composable RowScope.() -> Unit = { Text("انصراف") }
    internal val walletDialogTitle: @Composable () -> Unit = { Text("روش پرداخت شارژ کیف پول") }
    internal val walletDialogMessage: @Composable () -> Unit = { Text("روش پرداخت را انتخاب کنید.") }
    /**
     * Emits nothing, so a slot that must receive a lambda is filled without drawing any content.
     */
    internal val emptyDialogText: @Composable () -> Unit = { }
    internal val paymentDismissButtonText: @Composable RowScope.() -> Unit = { Text("انصراف") }
    internal val paymentDialogTitle: @Composable () -> Unit = { Text("روش پرداخت شارژ کیف پول") }
    internal val paymentBazaarButtonText: @Composable RowScope.() -> Unit = { Text("کافه‌بازار") }
    /**
     * Same indeterminate bar as overviewLoadingIndicator, kept as its own instance so each list
     * section owns its loading item.
     */
    internal val vipLoadingIndicator: @Composable LazyItemScope.() -> Unit = { LinearProgressIndicator(modifier = Modifier.fillMaxWidth(), color = APrimary) }
    internal val vipHeader: @Composable LazyItemScope.() -> Unit = { Text("اشتراک VIP", color = AText, fontWeight = FontWeight.Bold, fontSize = 14.sp, textAlign = TextAlign.End, modifier = Modifier.fillMaxWidth()) }
    internal val promotionHeader: @Composable LazyItemScope.() -> Unit = { Text("ارتقای آگهی", color = AText, fontWeight = FontWeight.Bold, fontSize = 14.sp, textAlign = TextAlign.End, modifier = Modifier.fillMaxWidth()) }
    internal val promotionSelectButtonText: @Composable RowScope.() -> Unit = { Text("انتخاب آگهی برای فوری، نردبان یا تمدید", fontWeight = FontWeight.Bold) }
    internal val paymentHistoryHeader: @Composable LazyItemScope.() -> Unit = { Text("سوابق پرداخت", color = AText, fontWeight = FontWeight.Bold, fontSize = 14.sp, textAlign = TextAlign.End, modifier = Modifier.fillMaxWidth()) }
    /**
     * The empty-state message is passed straight to EmptyCard; this val adds no layout of its own.
     */
    internal val emptyPaymentHistory: @Composable LazyItemScope.() -> Unit = { EmptyCard("هنوز پرداختی ثبت نشده است.") }
    internal val fullNameLabel: @Composable () -> Unit = { Text("نام و نام خانوادگی") }
    internal val aboutMeLabel: @Composable () -> Unit = { Text("درباره من") }
    /**
     * Unlike the other headers, this one sets no fontSize, so it takes the size from the
     * surrounding text style.
     */
    internal val lockedInfoHeader: @Composable LazyItemScope.() -> Unit = { Text("اطلاعات قفل‌شده", color = AText, fontWeight = FontWeight.Bold, textAlign = TextAlign.End, modifier = Modifier.fillMaxWidth()) }
    /**
     * No color is given, so this bar uses the theme default rather than APrimary like the other
     * loading bars.
     */
    internal val favoritesLoadingIndicator: @Composable LazyItemScope.() -> Unit = { LinearProgressIndicator(modifier = Modifier.fillMaxWidth()) }
    internal val emptyFavorites: @Composable LazyItemScope.() -> Unit = { EmptyCard("هنوز آگهی موردعلاقه‌ای ندارید.") }
    internal val otpLoginInfo: @Composable LazyItemScope.() -> Unit = { InfoBlock("ورود فقط با کد یک‌بارمصرف", "تاویکسو برای کاربران رمز عبور ندارد. ورود با OTP شش‌رقمی شماره موبایل انجام می‌شود.", Icons.Rounded.Security) }
    /**
     * The header is tinted ADanger rather than AText, which marks the account-deletion controls
     * that follow apart from ordinary settings.
     */
    internal val dangerZoneHeader: @Composable LazyItemScope.() -> Unit = { Text("منطقه حساس", color = ADanger, fontWeight = FontWeight.Bold, textAlign = TextAlign.End, modifier = Modifier.fillMaxWidth()) }
    internal val sendDeleteCodeButtonText: @Composable RowScope.() -> Unit = { Text("ارسال کد حذف حساب", fontWeight = FontWeight.Bold) }
    /**
     * The label only states the expected length; nothing here checks or limits what is typed into
     * the field.
     */
    internal val deleteCodeLabel: @Composable () -> Unit = { Text("کد ۶ رقمی") }
    internal val confirmCodeButtonText: @Composable RowScope.() -> Unit = { Text("تأیید کد") }
    internal val deleteAccountButtonText: @Composable RowScope.() -> Unit = { Text("حذف دائمی حساب", fontWeight = FontWeight.Black) }
    internal val deleteDismissButtonText: @Composable RowScope.() -> Unit = { Text("انصراف") }
    /**
     * InfoBlock receives a title, a body and an icon. In the body, "\n\n" leaves a blank line
     * between paragraphs and "•" starts each rule on its own line.
     */
    internal val termsInfo: @Composable LazyItemScope.() -> Unit = { InfoBlock("قوانین استفاده", "با استفاده از تاویسکو، کاربر متعهد می‌شود:\n\n• اطلاعات واقعی و قابل‌اعتماد وارد کند.\n• از ثبت آگهی‌های جعلی، گمراه‌کننده یا تکراری خودداری کند.\n• کالا و خدمات غیرقانونی، ممنوعه یا مغایر قوانین کشور منتشر نکند.\n• حقوق مالکیت فکری، عکس‌ها، متن‌ها و اطلاعات دیگران را رعایت کند.\n• از ارسال پیام‌های مزاحم، تبلیغات ناخواسته و محتوای توهین‌آمیز خودداری کند.\n• مسئولیت کامل صحت محتوا، قیمت، تصاویر و شرایط آگهی خود را بپذیرد.\n\nتاویسکو می‌تواند آگهی‌های خلاف قوانین یا گزارش‌شده را بررسی، ویرایش، پنهان یا حذف کند.", Icons.Rounded.Policy) }
    /**
     * The body keeps its paragraphs apart with single and double newlines, so the layout of lines
     * depends only on those characters.
     */
    internal val privacyInfo: @Composable LazyItemScope.() -> Unit = { InfoBlock("حریم خصوصی", "تاویسکو اطلاعات لازم برای ایجاد حساب و ارائه خدمات را دریافت می‌کند.\n\nشماره موبایل برای ورود، امنیت حساب و ارسال کد تأیید استفاده می‌شود.\nاطلاعات حساب و آگهی‌ها بدون مجوز قانونی یا رضایت کاربر در اختیار اشخاص دیگر قرار نمی‌گیرد.\nاطلاعات موقعیت مکانی فقط برای نمایش محل آگهی و مسیریابی استفاده می‌شود.\nکاربر نباید اطلاعات حساس، رمز عبور یا کد تأیید خود را در اختیار دیگران قرار دهد.\n\nدر صورت مشاهده فعالیت مشکوک، کاربر باید سریعاً از حساب خود خارج شده و موضوع را گزارش کند.", Icons.Rounded.Lock) }
    internal val accountSecurityInfo: @Composable LazyItemScope.() -> Unit = { InfoBlock("امنیت حساب", "کد ورود و کد تأیید حساب کاملاً شخصی است.\nتاویسکو هیچ‌وقت کد تأیید را از شما درخواست نمی‌کند.\nمسئولیت نگهداری شماره موبایل و اطلاعات ورود بر عهده صاحب حساب است.", Icons.Rounded.Security) }
    internal val reportViolationInfo: @Composable LazyItemScope.() -> Unit = { InfoBlock("گزارش تخلف", "اگر آگهی یا رفتاری برخلاف قوانین مشاهده کردید، از گزینه «گزارش تخلف» در همان آگهی استفاده کنید.\nگزارش‌ها برای حفظ امنیت و اعتماد کاربران بررسی می‌شوند.", Icons.Rounded.Flag) }
    internal val reportAdInfo: @Composable LazyItemScope.() -> Unit = { InfoBlock("گزارش آگهی", "اگر آگهی، تصویر یا رفتار کاربری خلاف قوانین بود، از داخل همان آگهی گزارش ثبت کنید تا تیم تاویسکو بررسی کند.", Icons.Rounded.Info) }
    internal val openChatsButtonText: @Composable RowScope.() -> Unit = { Text("رفتن به گفتگوها") }
    internal val notificationCenterButtonText: @Composable RowScope.() -> Unit = { Text("مرکز اعلان‌ها") }
    internal val officialContactInfo: @Composable LazyItemScope.() -> Unit = { InfoBlock("تماس رسمی", "برای پیگیری مشکل، گزارش تخلف یا ارسال پیشنهاد، از گفتگوهای داخل برنامه استفاده کنید. درخواست‌ها پس از بررسی تیم تاویسکو پیگیری می‌شوند.", Icons.Rounded.HelpOutline) }
    /**
     * The Box sets no size. It fills the space only because material3 Surface passes its minimum
     * size to its content, so inside the 76dp circle the letter ends up centered.
     */
    internal val logoLetterBox: @Composable () -> Unit = { Box(contentAlignment = Alignment.Center) { Text("T", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 32.sp) } }
    /**
     * The pieces stack vertically: a 76dp circular badge that shows logoLetterBox, a 12dp gap, the
     * name line, then a gray tagline, all centered horizontally inside 24dp padding.
     */
    internal val brandHeaderColumn: @Composable () -> Unit = { Column(modifier = Modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) { Surface(modifier = Modifier.size(76.dp), shape = CircleShape, color = APrimary, content = logoLetterBox); Spacer(Modifier.height(12.dp)); Text("تاویسکو", color = APrimary, fontWeight = FontWeight.Bold, fontSize = 25.sp); Text("بازار آنلاین آگهی‌ها", color = Color.Gray) } }
    /**
     * brandHeaderColumn is read inside the lambda body, so it is fetched when the item is composed
     * rather than while the object is being set up.
     */
    internal val brandHeaderCard: @Composable LazyItemScope.() -> Unit = { Surface(modifier = Modifier.fillMaxWidth(), color = APrimarySoft, shape = RoundedCornerShape(24.dp), content = brandHeaderColumn) }
    internal val sloganColumn: @Composable () -> Unit = { Column(modifier = Modifier.padding(18.dp), horizontalAlignment = Alignment.CenterHorizontally) { Text("ساده‌تر پیدا کن، مطمئن‌تر انتخاب کن.", textAlign = TextAlign.Center) } }
    /**
     * The slogan gets its own rounded card with a smaller 18dp corner than the brand header's
     * 24dp.
     */
    internal val sloganCard: @Composable LazyItemScope.() -> Unit = { Surface(modifier = Modifier.fillMaxWidth(), color = APrimarySoft, shape = RoundedCornerShape(18.dp), content = sloganColumn) }
    /**
     * The horizontal 9dp and vertical 4dp padding sit around the text itself, forming a small pill
     * when a caller puts the label inside a shaped container.
     */
    internal val viewProfileLabel: @Composable () -> Unit = { Text(text = "مشاهده و ویرایش پروفایل", color = APrimary, fontWeight = FontWeight.Bold, fontSize = 7.sp, modifier = Modifier.padding(horizontal = 9.dp, vertical = 4.dp)) }
    internal val recentlyViewedLoadingIndicator: @Composable LazyItemScope.() -> Unit = { LinearProgressIndicator(modifier = Modifier.fillMaxWidth(), color = APrimary) }
    internal val retryButtonText: @Composable RowScope.() -> Unit = { Text("تلاش دوباره") }
    /**
     * This refers to emptyRecentlyViewedColumn, which is declared after it. That works only
     * because the reference sits inside the lambda and is read at composition time. Moving the
     * read to the property's own initializer would reach the column before it is set.
     */
    internal val emptyRecentlyViewedCard: @Composable LazyItemScope.() -> Unit = { Surface(modifier = Modifier.fillMaxWidth(), color = ASurface, shape = RoundedCornerShape(18.dp), border = BorderStroke(1.dp, ABorder), content = emptyRecentlyViewedColumn) }
    /**
     * The seven days must match RecentAdHistory.MAX_AGE, which drops older entries. The icon has a null
     * contentDescription, which marks it as decorative, and screen readers skip it.
     */
    internal val emptyRecentlyViewedColumn: @Composable () -> Unit = { Column(modifier = Modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) { Icon(Icons.Rounded.Visibility, null, tint = APrimary, modifier = Modifier.size(34.dp)); Spacer(Modifier.height(10.dp)); Text("هنوز آگهی بازدیدشده‌ای ندارید.", color = AText, fontWeight = FontWeight.Bold, fontSize = 13.sp); Text("آگهی‌هایی که باز می‌کنید تا ۷ روز اینجا نمایش داده می‌شوند.", color = ASecondary, textAlign = TextAlign.Center, fontSize = 10.sp) } }
    /**
     * The Box has no size of its own, so the 30dp icon is centered only within whatever
     * constraints the caller's container supplies.
     */
    internal val imagePlaceholderBox: @Composable () -> Unit = { Box(contentAlignment = Alignment.Center) { Icon(Icons.Rounded.Image, null, tint = APrimary, modifier = Modifier.size(30.dp)) } }
    internal val backButtonText: @Composable RowScope.() -> Unit = { Text("بازگشت") }
    /**
     * As RowScope content, the icon, a 6dp spacer and the label sit side by side in the button's
     * row. The icon has a null description, so screen readers read only the label.
     */
    internal val visitWebsiteButtonContent: @Composable RowScope.() -> Unit = { Icon(Icons.Rounded.OpenInNew, null, modifier = Modifier.size(17.dp)); Spacer(Modifier.width(6.dp)); Text("مشاهده وب‌سایت", fontSize = 13.sp) }
    /**
     * The body uses "\n\n" to leave one blank line between its two paragraphs.
     */
    internal val teamInfo: @Composable LazyItemScope.() -> Unit = { InfoBlock("تیم تاویسکو", "تاویسکو با هدف ساختن یک تجربه ساده، سریع و قابل‌اعتماد برای ثبت و جست‌وجوی آگهی‌ها شکل گرفته است.\n\nتمرکز تیم ما روی طراحی کاربردی، امنیت حساب‌ها، مدیریت آسان آگهی‌ها و ایجاد ارتباط بهتر بین خریدار و فروشنده است.", Icons.Rounded.Groups) }
    internal val productInfo: @Composable LazyItemScope.() -> Unit = { InfoBlock("ایده و ساخت محصول", "ایده‌پردازی، معماری محصول و توسعه تاویسکو با هدایت مهندس کاوه رستمی انجام شده است.\n\nاین محصول با همکاری تیم طراحی و توسعه تاویسکو ساخته شده و به‌صورت مرحله‌ای بهبود پیدا می‌کند.", Icons.Rounded.Lightbulb) }
    /**
     * Each value sits on its own line through single newlines, with no bullet characters, unlike
     * the bulleted rules in termsInfo.
     */
    internal val valuesInfo: @Composable LazyItemScope.() -> Unit = { InfoBlock("ارزش‌های ما", "سادگی در استفاده\nشفافیت در ارتباط\nاحترام به حریم خصوصی کاربران\nامنیت حساب و اطلاعات\nبهبود مستمر تجربه کاربری", Icons.Rounded.VerifiedUser) }
}
