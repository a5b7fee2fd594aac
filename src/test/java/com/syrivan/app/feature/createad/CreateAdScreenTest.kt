/*
 * Fills in the create-ad form through its option dialogs and text fields, then checks what the
 * server stored, read as raw JSON from /api/ads/mine. openFormWithCategory picks province, city,
 * category and subcategory in that order, waiting for each list, because each choice depends on
 * the one before it. confirmSubmit presses submit and accepts the rules dialog. One test sends a
 * complete form with three picked images and checks the stored status, ids, attributes and image
 * order. The other checks a field that appears for only one value, and that a refused form keeps
 * its typed text.
 */
package com.syrivan.app.feature.createad

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.syrivan.app.MainActivity
import com.syrivan.app.core.network.SyrivanHttpClient
import com.syrivan.app.testing.StandInRule
import com.syrivan.app.testing.waitForText
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.URL
import javax.imageio.ImageIO
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CreateAdScreenTest {
    private val standIn = StandInRule("09310000001")
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIn).around(compose)

    /**
     * Scrolls to the field, opens its option dialog and taps the option inside the dialog, so the
     * same text elsewhere on screen cannot match; waitForIdle lets the choice settle before the
     * next step.
     */
    private fun pick(label: String, option: String) {
        compose.onNodeWithText(label).performScrollTo().performClick()
        compose.onNode(hasText(option) and hasAnyAncestor(isDialog())).performClick()
        compose.waitForIdle()
    }

    private fun openFormWithCategory(root: String, leaf: String, firstField: String) {
        compose.waitForText("ثبت آگهی")
        compose.onNodeWithText("ثبت آگهی").performClick()
        // The loading placeholder must be gone before the province list is opened, and again
        // before the city list, which loads only after a province is chosen.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("در حال دریافت...").fetchSemanticsNodes().isEmpty() }
        pick("استان", "تهران")
        compose.waitUntil(15_000) { compose.onAllNodesWithText("در حال دریافت...").fetchSemanticsNodes().isEmpty() }
        pick("شهر", "شهریار")
        pick("دسته‌بندی", root)
        // The subcategory field appears only after a root category is picked, and waiting for
        // firstField shows that the leaf category's own fields have loaded.
        compose.waitForText("زیردسته")
        pick("زیردسته", leaf)
        compose.waitForText(firstField)
    }

    /**
     * Reads the ads straight from the HTTP response rather than through the app's models.
     */
    private fun myAds(): List<JSONObject> {
        val ads = JSONObject(SyrivanHttpClient.get("/api/ads/mine", standIn.token).body).getJSONArray("ads")
        return List(ads.length()) { ads.getJSONObject(it) }
    }

    /**
     * Submitting first shows the rules dialog; only confirming that dialog sends the ad.
     */
    private fun confirmSubmit() {
        compose.onNodeWithText("ارسال آگهی").performScrollTo().performClick()
        compose.waitForText("قبل از ثبت آگهی، قوانین را بخوانید")
        compose.onNodeWithText("تأیید و ارسال برای بررسی").performClick()
    }

    @Test
    fun filledFormWithImagesGoesToReviewWithItsCategoryCityAttributesAndImages() {
        openFormWithCategory("کالای دیجیتال", "موبایل و تبلت", "برند *")
        pick("برند *", "اپل")
        pick("وضعیت *", "در حد نو")

        // The picker hands back three content Uris holding PNGs 4, 8 and 16 px wide; the second is
        // removed and the third made the cover. (A file:// Uri is read through a
        // ParcelFileDescriptor, whose close under Robolectric needs java.io opened to reflection.)
        val images = listOf(4, 8, 16).map { size ->
            val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", it) }
            // Each Uri is registered with a supplier that opens a fresh stream, so an image can be
            // read more than once.
            Uri.parse("content://picker.test/image/$size").also { uri ->
                shadowOf(compose.activity.contentResolver).registerInputStreamSupplier(uri) { png.toByteArray().inputStream() }
            }
        }
        // The picture row scrolls sideways inside the form: bring the row into view first.
        compose.onNodeWithText("تصاویر آگهی").performScrollTo()
        // The started picker request is answered with ClipData that holds all three Uris, as a
        // multi-select result would.
        compose.onNodeWithText("📷").performScrollTo().performClick()
        val request = shadowOf(compose.activity).peekNextStartedActivityForResult()
        val clip = ClipData.newRawUri(null, images[0]).apply { images.drop(1).forEach { addItem(ClipData.Item(it)) } }
        shadowOf(compose.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
        compose.waitForIdle()
        // Index 1 is the 8 px image, so removing it leaves 4 and 16. The cover button at index 1
        // then belongs to the 16 px image, which makes the stored order 16 then 4.
        compose.onAllNodesWithText("×")[1].performScrollTo().performClick()
        compose.onAllNodesWithText("کاور")[1].performScrollTo().performClick()

        compose.onNodeWithText("عنوان آگهی *").performScrollTo().performTextInput("آیفون ۱۳")
        compose.onNodeWithText("توضیحات").performScrollTo().performTextInput("سالم و تمیز")
        // The price is typed in Persian digits and must be stored as 12500000 in ASCII digits.
        compose.onNodeWithText("قیمت").performScrollTo().performTextInput("۱۲۵۰۰۰۰۰")
        compose.onNodeWithText("محله (اختیاری)").performScrollTo().performTextInput("ونک")
        // Tapping the chat contact option turns it off, which is why contactChatEnabled is
        // expected to be false.
        compose.onNodeWithText("گفتگو در چت سیریوان").performScrollTo().performClick()
        confirmSubmit()

        // After the success text appears, within 30 seconds, the My ads screen must be showing.
        compose.waitForText("آگهی ثبت شد", substring = true, timeoutMillis = 30_000)
        compose.onNodeWithText("آگهی‌های من").assertExists()
        val ad = myAds().single()
        // A new ad waits for review; the city picked under Tehran is stored as 102 and the
        // subcategory as mobile.
        assertEquals("PENDING_REVIEW", ad.getString("status"))
        assertEquals("mobile", ad.getString("categoryId"))
        assertEquals("102", ad.getString("cityId"))
        assertEquals("ونک", ad.getString("district"))
        assertEquals("12500000", ad.getString("price"))
        assertEquals(false, ad.getBoolean("contactChatEnabled"))
        val attributes = ad.getJSONObject("attributes")
        assertEquals(listOf("اپل", "در حد نو"), listOf(attributes.getString("brand"), attributes.getString("condition")))
        val urls = ad.getJSONArray("images").let { list -> List(list.length()) { list.getString(it) } }
        // Downloads each stored image and compares widths: the 16 px cover comes first, then the
        // remaining 4 px image.
        assertEquals(listOf(16, 4), urls.map { ImageIO.read(URL(it)).width })
    }

    @Test
    fun dependentFieldShowsOnlyForItsValueAndARefusedFormKeepsWhatWasTyped() {
        // In the vehicle form, the accident description field must be absent until the body
        // condition is set to accidented, and must disappear again after switching back to intact.
        openFormWithCategory("وسایل نقلیه", "خودرو سواری", "وضعیت بدنه *")
        compose.onAllNodesWithText("توضیح تصادف *").assertCountEquals(0)
        pick("وضعیت بدنه *", "تصادفی")
        compose.onNodeWithText("توضیح تصادف *").performScrollTo().performTextInput("گلگیر جلو")
        pick("وضعیت بدنه *", "سالم")
        compose.onAllNodesWithText("توضیح تصادف *").assertCountEquals(0)

        // With a description but no title, submission is refused with a prompt for the title, the
        // typed description stays on screen, and the server holds no car ad.
        compose.onNodeWithText("توضیحات").performScrollTo().performTextInput("بدون عنوان")
        confirmSubmit()
        compose.waitForText("عنوان آگهی را وارد کنید", timeoutMillis = 30_000)
        compose.onNodeWithText("بدون عنوان").assertExists()
        assertEquals(emptyList<JSONObject>(), myAds().filter { it.getString("categoryId") == "cars" })
    }
}
