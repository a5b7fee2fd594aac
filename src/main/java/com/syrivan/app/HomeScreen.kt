package com.syrivan.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.LocationOn
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.AssistChip
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.window.Dialog
import com.syrivan.app.data.model.FeedCategory
import com.syrivan.app.data.model.RemoteAd
import com.syrivan.app.data.model.SyrivanCity
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.ui.components.SyrivanPrefetchRemoteImages
import com.syrivan.app.ui.components.SyrivanPullRefresh
import com.syrivan.app.ui.components.syrivanPopupListMaxHeight
import com.syrivan.app.ui.components.syrivanPopupMaxWidth
import com.syrivan.app.ui.design.SyrivanRadius
import com.syrivan.app.ui.design.SyrivanSpacing
import com.syrivan.app.ui.theme.SyrivanBackground
import com.syrivan.app.ui.theme.SyrivanDanger
import com.syrivan.app.ui.theme.SyrivanSurface
import com.syrivan.app.ui.theme.SyrivanText
import com.syrivan.app.ui.theme.SyrivanTextSecondary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The home tab: the smart feed with search, the feed's category chips, a city filter, pull to
 * refresh and the next pages as the list nears its end. Tapping an ad hands it to [onAdClick].
 */
@Composable
internal fun HomeScreen(onAdClick: (RemoteAd) -> Unit) {
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    var query by remember { mutableStateOf("") }
    val search = remember { mutableStateOf("") }
    val selectedCategory = remember { mutableStateOf<FeedCategory?>(null) }
    var selectedCity by remember { mutableStateOf<SyrivanCity?>(null) }
    val selectedCityIds = listOfNotNull(selectedCity?.id)
    val sortMode = "SMART"
    val ads = remember { mutableStateOf<List<RemoteAd>>(emptyList()) }
    val categories = remember { mutableStateOf<List<FeedCategory>>(emptyList()) }
    val page = remember { mutableIntStateOf(1) }
    val total = remember { mutableIntStateOf(0) }
    val hasMore = remember { mutableStateOf(false) }
    val loadingMore = remember { mutableStateOf(false) }
    val loadMoreError = remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(true) }
    var refreshing by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var reloadKey by remember { mutableIntStateOf(0) }
    var showCities by remember { mutableStateOf(false) }

    // The typed text reaches the feed after a short pause, so each keystroke does not reload it.
    LaunchedEffect(query) {
        if (query != search.value) {
            delay(350)
            search.value = query
        }
    }
    LaunchedEffect(search.value, selectedCategory.value?.id, selectedCity, reloadKey) {
        loading = true
        val result = withContext(Dispatchers.IO) {
            SmartFeedLoader(selectedCityIds, sortMode, search, selectedCategory).load()
        }
        when (result) {
            is RemoteResult.Success -> {
                val feed = result.data
                ads.value = feed.items
                categories.value = feed.categories
                page.intValue = feed.page
                total.intValue = feed.total
                hasMore.value = feed.hasMore
                loadMoreError.value = null
                error = null
                listState.requestScrollToItem(0)
            }
            is RemoteResult.Error -> error = result.message
        }
        loading = false
        refreshing = false
    }
    val nearEnd by remember {
        derivedStateOf {
            val info = listState.layoutInfo
            info.totalItemsCount > 0 && (info.visibleItemsInfo.lastOrNull()?.index ?: 0) >= info.totalItemsCount - 4
        }
    }
    // Only a change to "near the end" loads a page, so a fresh first page does not pull the next
    // one before its layout; the load runs in the screen's scope, so scrolling away cannot cancel it.
    LaunchedEffect(listState) {
        snapshotFlow { nearEnd }.collect { near ->
            if (near) scope.launch {
                loadMoreHomeFeed(
                    loadingMore, hasMore, listOfNotNull(selectedCity?.id), sortMode, search, selectedCategory,
                    page, ads, total, loadMoreError,
                )
            }
        }
    }
    SyrivanPrefetchRemoteImages(ads.value.mapNotNull { it.images.firstOrNull() })

    Column(Modifier.fillMaxSize().background(SyrivanBackground)) {
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            modifier = Modifier.fillMaxWidth().padding(horizontal = SyrivanSpacing.Md, vertical = SyrivanSpacing.Xs),
            placeholder = { Text("جستجو در آگهی‌ها") },
            leadingIcon = { Icon(Icons.Rounded.Search, contentDescription = null) },
            singleLine = true,
            shape = RoundedCornerShape(SyrivanRadius.Large),
        )
        val chips = categories.value
        val selected = selectedCategory.value
        LazyRow(
            contentPadding = PaddingValues(horizontal = SyrivanSpacing.Md),
            horizontalArrangement = Arrangement.spacedBy(SyrivanSpacing.Xs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            item {
                AssistChip(
                    onClick = { showCities = true },
                    label = { Text(selectedCity?.name ?: "همه شهرها") },
                    leadingIcon = { Icon(Icons.Rounded.LocationOn, contentDescription = null) },
                )
            }
            // The chosen category stays first in the row (the feed then offers its sub-categories);
            // tapping it again clears it.
            if (selected != null) {
                item {
                    SyrivanCategoryChip(
                        title = syrivanSafeCategoryTitle(selected.name, selected.slug),
                        selected = true,
                        onClick = HomeCategoryToggle(selected, selectedCategory),
                    )
                }
            }
            items(
                count = chips.size,
                key = HomeCategoryItemsKeyLookup({ (it as FeedCategory).id }, chips),
                contentType = HomeCategoryItemsContentType(HomeCategoryItemsDefaultContentType, chips),
            ) { index ->
                HomeCategoryItemContent(chips, selectedCategory).Content(this, index)
            }
        }
        SyrivanPullRefresh(
            refreshing = refreshing,
            onRefresh = {
                refreshing = true
                reloadKey++
            },
        ) {
            val items = ads.value
            LazyColumn(
                state = listState,
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(SyrivanSpacing.Md),
                verticalArrangement = Arrangement.spacedBy(SyrivanSpacing.Sm),
            ) {
                error?.let { message -> item { HomeFeedNote(message, isError = true) } }
                if (items.isEmpty()) {
                    item {
                        if (loading) {
                            Box(Modifier.fillMaxWidth().padding(SyrivanSpacing.Xl), contentAlignment = Alignment.Center) {
                                CircularProgressIndicator()
                            }
                        } else if (error == null) {
                            HomeFeedNote("آگهی‌ای پیدا نشد.", isError = false)
                        }
                    }
                }
                items(
                    count = items.size,
                    key = HomeAdItemsKeyLookup({ (it as RemoteAd).id }, items),
                    contentType = HomeAdItemsContentType(HomeAdItemsDefaultContentType, items),
                ) { index ->
                    HomeAdItemContent(items, onAdClick).Content(this, index)
                }
                if (loadingMore.value) {
                    item {
                        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                    }
                }
                loadMoreError.value?.let { message -> item { HomeFeedNote(message, isError = true) } }
            }
        }
    }

    if (showCities) {
        HomeCityDialog(
            onSelect = { selectedCity = it },
            onClear = { selectedCity = null },
            onDismiss = { showCities = false },
        )
    }
}

@Composable
private fun HomeFeedNote(text: String, isError: Boolean) {
    Text(
        text = text,
        modifier = Modifier.fillMaxWidth().padding(SyrivanSpacing.Md),
        color = if (isError) SyrivanDanger else SyrivanTextSecondary,
        textAlign = TextAlign.Center,
    )
}

/** The city filter: the whole city list from [CityListLoader]; a row chooses its city and closes. */
@Composable
private fun HomeCityDialog(onSelect: (SyrivanCity) -> Unit, onClear: () -> Unit, onDismiss: () -> Unit) {
    var cities by remember { mutableStateOf<List<SyrivanCity>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) {
        when (val result = withContext(Dispatchers.IO) { CityListLoader().load() }) {
            is RemoteResult.Success -> cities = result.data
            is RemoteResult.Error -> error = result.message
        }
    }
    Dialog(onDismissRequest = onDismiss) {
        Surface(
            modifier = Modifier.widthIn(max = syrivanPopupMaxWidth()),
            shape = RoundedCornerShape(SyrivanRadius.XLarge),
            color = SyrivanSurface,
        ) {
            Column(Modifier.padding(vertical = SyrivanSpacing.Md)) {
                Text(
                    "انتخاب شهر",
                    modifier = Modifier.padding(horizontal = SyrivanSpacing.Lg, vertical = SyrivanSpacing.Xs),
                    color = SyrivanText,
                    fontWeight = FontWeight.Bold,
                )
                LazyColumn(Modifier.heightIn(max = syrivanPopupListMaxHeight())) {
                    item { HomeCityRow("همه شهرها") { onClear(); onDismiss() } }
                    val list = cities
                    when {
                        error != null -> item { HomeFeedNote(error.orEmpty(), isError = true) }
                        list == null -> item {
                            Box(Modifier.fillMaxWidth().padding(SyrivanSpacing.Md), contentAlignment = Alignment.Center) {
                                CircularProgressIndicator()
                            }
                        }
                        else -> items(list, key = { it.id }) { city ->
                            HomeCityRow(city.name, SelectCityAction(onSelect, city, onDismiss))
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun HomeCityRow(name: String, onClick: () -> Unit) {
    Text(
        text = name,
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)
            .padding(horizontal = SyrivanSpacing.Lg, vertical = SyrivanSpacing.Sm),
        color = SyrivanText,
    )
    HorizontalDivider()
}
