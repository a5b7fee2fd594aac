/*
 * Turns stored image paths into absolute URLs and loads them with Coil. One composable shows a
 * single image over a tinted backing box, and the other queues background downloads for a list of
 * paths. Both use the resolved URL as the disk cache key, so an image fetched by the prefetcher
 * can later be found on disk by the displayed image.
 */
package com.syrivan.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil3.SingletonImageLoader
import com.syrivan.app.core.network.SyrivanHttpClient
import coil3.compose.AsyncImage
import coil3.request.ImageRequest

@Composable
fun SyrivanRemoteImage(
    imagePath: String?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
) {
    val context = LocalContext.current
    // Path resolution reruns only when imagePath changes, not on every recomposition.
    val resolvedUrl = remember(imagePath) { imagePath.resolveSyrivanImageUrl() }
    // A null URL gives a null request, so the Box then shows only its tinted background and no
    // AsyncImage.
    val request = remember(context, resolvedUrl) {
        resolvedUrl?.let { url ->
            ImageRequest.Builder(context)
                .data(url)
                .diskCacheKey(url)
                .build()
        }
    }

    Box(
        modifier = modifier.background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.32f)),
        contentAlignment = Alignment.Center,
    ) {
        request?.let {
            AsyncImage(
                model = it,
                contentDescription = contentDescription,
                modifier = Modifier.fillMaxSize(),
                contentScale = contentScale,
            )
        }
    }
}

@Composable
fun SyrivanPrefetchRemoteImages(imagePaths: List<String>) {
    val context = LocalContext.current
    val imageLoader = remember(context) { SingletonImageLoader.get(context) }
    // Blank or null paths are dropped and duplicates removed before the cap of 30, so ["a.jpg", "
    // ", "a.jpg"] yields one URL.
    val urls = remember(imagePaths) {
        imagePaths.asSequence()
            .mapNotNull { it.resolveSyrivanImageUrl() }
            .distinct()
            .take(30)
            .toList()
    }

    // The effect restarts whenever the resolved URL list changes, enqueueing each URL again.
    LaunchedEffect(urls) {
        urls.forEach { url ->
            imageLoader.enqueue(
                ImageRequest.Builder(context)
                    .data(url)
                    .diskCacheKey(url)
                    .size(720, 540)
                    .build(),
            )
        }
    }
}

private fun String?.resolveSyrivanImageUrl(): String? {
    val raw = this?.trim().orEmpty()
    if (raw.isBlank()) return null
    return when {
        raw.startsWith("https://", ignoreCase = true) -> raw
        raw.startsWith("http://", ignoreCase = true) -> raw
        raw.startsWith("//") -> "https:$raw"
        // Relative paths are joined onto the backend's base URL.
        else -> SyrivanHttpClient.url(raw)
    }
}
