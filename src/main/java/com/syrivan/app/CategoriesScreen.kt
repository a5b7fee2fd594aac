package com.syrivan.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.syrivan.app.data.model.RemoteAd
import com.syrivan.app.data.model.SyrivanCategoryNode
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.ui.design.SyrivanSpacing
import com.syrivan.app.ui.theme.SyrivanBackground
import com.syrivan.app.ui.theme.SyrivanDanger
import com.syrivan.app.ui.theme.SyrivanSurface
import com.syrivan.app.ui.theme.SyrivanText
import com.syrivan.app.ui.theme.SyrivanTextSecondary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The categories tab: the whole category tree; choosing a category shows its newest ads, and
 * tapping an ad hands it to [onAdClick].
 */
@Composable
internal fun CategoriesScreen(onAdClick: (RemoteAd) -> Unit) {
    var tree by remember { mutableStateOf<List<SyrivanCategoryNode>?>(null) }
    var treeError by remember { mutableStateOf<String?>(null) }
    val selectedCategory = remember { mutableStateOf<SyrivanCategoryNode?>(null) }
    var ads by remember { mutableStateOf<List<RemoteAd>?>(null) }
    var adsError by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(Unit) {
        when (val result = withContext(Dispatchers.IO) { TaxonomyResultLoader().load() }) {
            is RemoteResult.Success -> tree = result.data
            is RemoteResult.Error -> treeError = result.message
        }
    }
    LaunchedEffect(selectedCategory.value) {
        ads = null
        adsError = null
        if (selectedCategory.value == null) return@LaunchedEffect
        when (val result = withContext(Dispatchers.IO) { loadCategoriesFeed(selectedCategory) }) {
            is RemoteResult.Success -> ads = result.data.items
            is RemoteResult.Error -> adsError = result.message
        }
    }

    val category = selectedCategory.value
    Column(Modifier.fillMaxSize().background(SyrivanBackground)) {
        if (category == null) {
            val rows = remember(tree) { tree.orEmpty().flattenCategoryTree(0) }
            LazyColumn(Modifier.fillMaxSize()) {
                when {
                    treeError != null -> item { CategoriesNote(treeError.orEmpty(), isError = true) }
                    tree == null -> item { CategoriesProgress() }
                    else -> items(rows, key = { it.first.id }) { (node, depth) ->
                        Text(
                            text = syrivanSafeCategoryTitle(node.name, node.slug),
                            modifier = Modifier.fillMaxWidth().background(SyrivanSurface)
                                .clickable { selectedCategory.value = node }
                                .padding(start = SyrivanSpacing.Md + (depth * 20).dp, end = SyrivanSpacing.Md)
                                .padding(vertical = SyrivanSpacing.Sm),
                            color = if (depth == 0) SyrivanText else SyrivanTextSecondary,
                            fontWeight = if (depth == 0) FontWeight.Bold else FontWeight.Normal,
                        )
                        HorizontalDivider()
                    }
                }
            }
        } else {
            BackHandler { selectedCategory.value = null }
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { selectedCategory.value = null }) {
                    Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "بازگشت")
                }
                Text(syrivanSafeCategoryTitle(category.name, category.slug), color = SyrivanText, fontWeight = FontWeight.Bold)
            }
            val list = ads
            LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = SyrivanSpacing.Xs)) {
                when {
                    adsError != null -> item { CategoriesNote(adsError.orEmpty(), isError = true) }
                    list == null -> item { CategoriesProgress() }
                    list.isEmpty() -> item { CategoriesNote("آگهی‌ای در این دسته‌بندی نیست.", isError = false) }
                    else -> items(
                        count = list.size,
                        key = CategoriesItemKey({ (it as RemoteAd).id }, list),
                        contentType = CategoriesItemDefaultContentType,
                    ) { index -> CategoriesAdItem(index, list, onAdClick) }
                }
            }
        }
    }
}

private fun List<SyrivanCategoryNode>.flattenCategoryTree(depth: Int): List<Pair<SyrivanCategoryNode, Int>> =
    flatMap { node -> listOf(node to depth) + node.children.flattenCategoryTree(depth + 1) }

@Composable
private fun CategoriesProgress() {
    Box(Modifier.fillMaxWidth().padding(SyrivanSpacing.Xl), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}

@Composable
private fun CategoriesNote(text: String, isError: Boolean) {
    Text(
        text = text,
        modifier = Modifier.fillMaxWidth().padding(SyrivanSpacing.Md),
        color = if (isError) SyrivanDanger else SyrivanTextSecondary,
        textAlign = TextAlign.Center,
    )
}
