/*
 * Turns a picked image Uri into a JPEG and uploads it as a multipart POST, returning the URL the
 * server reports. uploadImage first calls prepareImageForUpload, which checks the MIME type,
 * decodes the image scaled so its longer side ends up at about 2048 pixels or less, and compresses
 * it as JPEG at quality 88. It then writes a single "file" part by hand on an HttpURLConnection
 * and reads the body from the input or error stream depending on the status. The same 2xx plus
 * "success" rule as the other remote APIs decides the result, and the connection is disconnected
 * on every exit path.
 */
package com.syrivan.app.data.remote

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import com.syrivan.app.core.network.SyrivanHttpClient
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

object SyrivanUploadApi {
    private fun prepareImageForUpload(
        context: Context,
        uri: Uri
    ): ByteArray {
        val resolver = context.contentResolver
        val mimeType = resolver.getType(uri)?.lowercase().orEmpty()

        // A blank MIME type (resolver could not tell) is let through to the decoder; only a known
        // non-image type is rejected.
        if (mimeType.isNotBlank() && !mimeType.startsWith("image/")) {
            throw IllegalArgumentException("فایل انتخاب‌شده تصویر نیست.")
        }

        val maxDimension = 2048
        // ImageDecoder exists only from API 28 (P); older devices use the two-pass BitmapFactory
        // path.
        val bitmap: Bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val source = ImageDecoder.createSource(resolver, uri)

            ImageDecoder.decodeBitmap(source) { decoder, info, _ ->
                decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE

                val width = info.size.width
                val height = info.size.height
                val largestSide = maxOf(width, height)

                if (largestSide > maxDimension) {
                    // Example: a 4000x3000 image gives scale 0.512 and a target of 2048x1536;
                    // coerceAtLeast(1) keeps a very thin side from rounding to 0.
                    val scale = maxDimension.toFloat() / largestSide.toFloat()
                    decoder.setTargetSize(
                        (width * scale).toInt().coerceAtLeast(1),
                        (height * scale).toInt().coerceAtLeast(1)
                    )
                }
            }
        } else {
            // This first pass reads only the dimensions into bounds without allocating pixels; the
            // stream is consumed, so a second stream is opened for the real decode.
            val bounds = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }

            resolver.openInputStream(uri)?.use { input ->
                BitmapFactory.decodeStream(input, null, bounds)
            }

            // Double the sample size until both sides fit within maxDimension.
            var sampleSize = 1
            // Example: 5000x3000 needs 4, since 5000/2 = 2500 is still above 2048, giving roughly
            // 1250x750.
            while (
                bounds.outWidth / sampleSize > maxDimension ||
                bounds.outHeight / sampleSize > maxDimension
            ) {
                sampleSize *= 2
            }

            val options = BitmapFactory.Options().apply {
                inSampleSize = sampleSize
            }

            // The throw also covers decodeStream returning null when the format cannot be decoded.
            resolver.openInputStream(uri)?.use { input ->
                BitmapFactory.decodeStream(input, null, options)
            } ?: throw IllegalArgumentException("فرمت این تصویر توسط گوشی قابل خواندن نیست.")
        }

        return ByteArrayOutputStream().use { output ->
            val compressed = bitmap.compress(
                Bitmap.CompressFormat.JPEG,
                88,
                output
            )

            // compress reports failure through its return value rather than an exception, so it is
            // turned into one here.
            if (!compressed) {
                throw IllegalArgumentException("تبدیل تصویر ناموفق بود.")
            }

            val bytes = output.toByteArray()
            // The bytes are copied out before recycling, and the bitmap is not used afterwards.
            bitmap.recycle()
            bytes
        }
    }

    fun uploadImage(
        context: Context,
        uri: Uri,
        token: String
    ): RemoteResult<String> {
        var connection: HttpURLConnection? = null

        return try {
            val imageBytes = prepareImageForUpload(context, uri)

            val fileName = "android-${UUID.randomUUID()}.jpg"
            val mimeType = "image/jpeg"
            // The same boundary string must appear in the Content-Type header and in every marker
            // written to the body.
            val boundary = "----SyrivanBoundary${System.currentTimeMillis()}"
            val endpoint = SyrivanHttpClient.url("/api/upload")

            connection = (URL(endpoint).openConnection() as HttpURLConnection).apply {

                requestMethod = "POST"
                connectTimeout = 20_000
                readTimeout = 30_000
                // doOutput must be set before outputStream is requested, or writing the body is
                // refused.
                doOutput = true
                setRequestProperty("Accept", "application/json")
                setRequestProperty("Authorization", "Bearer $token")
                setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
            }

            // Multipart layout: opening boundary, part headers, a blank line, the raw JPEG bytes,
            // CRLF, then the closing boundary ending in "--".
            connection.outputStream.use { output ->
                output.writeText("--$boundary\r\n")
                output.writeText(
                    "Content-Disposition: form-data; name=\"file\"; filename=\"$fileName\"\r\n"
                )
                output.writeText("Content-Type: $mimeType\r\n\r\n")
                output.write(imageBytes)
                output.writeText("\r\n")
                output.writeText("--$boundary--\r\n")
                output.flush()
            }

            // Reading responseCode completes the request; inputStream throws for error statuses,
            // hence errorStream for non-2xx replies.
            val statusCode = connection.responseCode
            val body = if (statusCode in 200..299) {
                connection.inputStream?.bufferedReader()?.use { it.readText() }.orEmpty()
            } else {
                connection.errorStream?.bufferedReader()?.use { it.readText() }.orEmpty()
            }

            if (body.isBlank()) {
                return RemoteResult.Error(
                    message = "پاسخ سرور برای آپلود تصویر خالی است.",
                    code = statusCode
                )
            }

            val json = JSONObject(body)

            if (statusCode !in 200..299 || !json.optBoolean("success", false)) {
                return RemoteResult.Error(
                    message = json.optString("message", "آپلود تصویر ناموفق بود."),
                    code = statusCode
                )
            }

            // optString without a default returns an empty string when "url" is missing, which
            // leads to an Error without a status code.
            val url = json.optString("url")

            if (url.isBlank()) {
                RemoteResult.Error("آدرس تصویر از سرور دریافت نشد.")
            } else {
                RemoteResult.Success(url)
            }
        } catch (error: Exception) {
            RemoteResult.Error(error.message ?: "خطا در آپلود تصویر")
        } finally {
            // Runs on every path, including the early returns and the catch.
            connection?.disconnect()
        }
    }

    /**
     * Header text is encoded as UTF-8 bytes so it can share one stream with the raw image bytes.
     */
    private fun OutputStream.writeText(value: String) {
        write(value.toByteArray(Charsets.UTF_8))
    }
}
