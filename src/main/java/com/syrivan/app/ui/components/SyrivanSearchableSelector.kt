/*
 * Renders a tappable field that shows a caption and the current choice, and opens a dialog where
 * the user filters a list of options by typing and picks one. The selection is owned by the
 * caller: it arrives as selectedLabel and leaves through onSelect, while the only local state is
 * whether the dialog is open and the search text. Each recomposition re-filters the options by
 * normalizing both the query and every item label the same way. Opening the dialog, dismissing it,
 * confirming it and picking an item all clear the query, so each opening starts unfiltered.
 */
package com.syrivan.app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.syrivan.app.ui.theme.SyrivanBorder
import com.syrivan.app.ui.theme.SyrivanDarkBlue
import com.syrivan.app.ui.theme.SyrivanGray
import com.syrivan.app.ui.theme.SyrivanPrimary

/**
 * Folds spelling variants so searches ignore case, spaces, zero-width non-joiners and the Arabic
 * versus Persian forms of yeh and kaf. For example, " Ab Bas " becomes "abbas", so the query "ab
 * b" (normalized to "abb") matches it.
 */
private fun normalizeSyrivanLocation(value: String): String = value.trim()
    .lowercase()
    .replace('ي', 'ی')
    .replace('ك', 'ک')
    .replace("\u200c", "")
    .replace(" ", "")

/**
 * Generic over T, so any item type works as long as itemLabel turns it into display and search
 * text.
 */
@Composable
fun <T> SyrivanSearchableSelector(
    label: String,
    selectedLabel: String?,
    options: List<T>,
    itemLabel: (T) -> String,
    loading: Boolean = false,
    enabled: Boolean = true,
    emptyText: String = "موردی پیدا نشد",
    searchPlaceholder: String = "جستجو...",
    onSelect: (T) -> Unit
) {
    // Both values survive recomposition but not removal from the composition, so a reopened screen
    // starts closed and with an empty query.
    var expanded by remember { mutableStateOf(false) }
    var query by remember { mutableStateOf("") }

    // An all-whitespace query normalizes to an empty string and so counts as blank, which shows
    // the full list.
    val normalizedQuery = normalizeSyrivanLocation(query)
    // Substring match on normalized text, recomputed on every recomposition with no caching, so
    // its cost grows with the size of options.
    val filteredOptions = if (normalizedQuery.isBlank()) options else options.filter {
        normalizeSyrivanLocation(itemLabel(it)).contains(normalizedQuery)
    }

    // Tapping does nothing while loading, when disabled, or when there is nothing to choose from.
    val canOpen = enabled && !loading && options.isNotEmpty()

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = canOpen) {
                // Clearing here as well as on close guarantees the dialog never opens with a stale
                // filter.
                query = ""
                expanded = true
            },
        shape = RoundedCornerShape(16.dp),
        border = BorderStroke(1.dp, if (!selectedLabel.isNullOrBlank()) Color(0xFFAEC6FF) else Color(0xFFE4E7EC)),
        color = Color.White
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 15.dp, vertical = 13.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Trailing indicator: a loading marker instead of the arrow while data is fetched.
            Text(if (loading) "..." else "▼", color = Color(0xFF667085), fontSize = 11.sp)
            Column(horizontalAlignment = Alignment.End) {
                Text(label, color = Color(0xFF667085), fontSize = 10.sp, textAlign = TextAlign.End)
                Spacer(Modifier.height(3.dp))
                // Priority order matters: loading text wins over an existing selection, and the
                // empty-list text appears only when nothing is selected.
                Text(
                    text = when {
                        loading -> "در حال دریافت..."
                        !selectedLabel.isNullOrBlank() -> selectedLabel ?: ""
                        options.isEmpty() -> emptyText
                        else -> "انتخاب کنید"
                    },
                    color = if (!selectedLabel.isNullOrBlank()) Color(0xFF101828) else Color(0xFF667085),
                    fontSize = 13.sp,
                    fontWeight = if (!selectedLabel.isNullOrBlank()) FontWeight.Bold else FontWeight.Normal,
                    textAlign = TextAlign.End
                )
            }
        }
    }

    // The confirm button only closes the dialog; nothing is chosen unless an item row is tapped.
    if (expanded) {
        AlertDialog(
            onDismissRequest = {
                expanded = false
                query = ""
            },
            confirmButton = { TextButton(onClick = { expanded = false; query = "" }) { Text("تأیید") } },
            title = {
                Text(
                    text = "انتخاب $label",
                    modifier = Modifier.fillMaxWidth(),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.End
                )
            },
            text = {
                Column(modifier = Modifier.fillMaxWidth()) {
                    // Input is capped at 60 characters by keeping only the first 60 of each new
                    // value.
                    OutlinedTextField(
                        value = query,
                        onValueChange = { query = it.take(60) },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text(searchPlaceholder) },
                        singleLine = true,
                        shape = RoundedCornerShape(14.dp)
                    )

                    Spacer(Modifier.height(12.dp))

                    // Empty can mean either no options at all or no matches for the query,
                    // distinguished below by whether the raw query is blank.
                    if (filteredOptions.isEmpty()) {
                        Box(
                            modifier = Modifier.fillMaxWidth().height(110.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            // When query is blank the filter is bypassed, so emptiness here means
                            // options itself is empty and the caller's emptyText is shown.
                            Text(
                                text = if (query.isBlank()) emptyText else "نتیجه‌ای پیدا نشد",
                                color = Color(0xFF667085),
                                fontSize = 12.sp,
                                textAlign = TextAlign.Center
                            )
                        }
                    } else {
                        LazyColumn(
                            modifier = Modifier.fillMaxWidth().heightIn(max = 360.dp),
                            verticalArrangement = Arrangement.spacedBy(7.dp)
                        ) {
                            // Rows are keyed by position only, so list changes recompose by index
                            // rather than by item identity.
                            items(filteredOptions) { option ->
                                val isSelected = itemLabel(option) == selectedLabel
                                Surface(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable {
                                            // The caller is notified before the dialog state
                                            // resets; the field shows the new choice only after
                                            // the caller updates selectedLabel.
                                            onSelect(option)
                                            query = ""
                                            expanded = false
                                        },
                                    shape = RoundedCornerShape(13.dp),
                                    border = BorderStroke(1.dp, if (isSelected) SyrivanPrimary.copy(alpha = 0.70f) else SyrivanBorder),
                                    color = if (isSelected) Color(0xFFEFF5FF) else Color(0xFFF6F9FC)
                                ) {
                                    Row(
                                        modifier = Modifier.fillMaxWidth().padding(horizontal = 13.dp, vertical = 12.dp),
                                        horizontalArrangement = Arrangement.SpaceBetween,
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // Leading marker mirrors the highlight: a check for the
                                        // selected row, a chevron otherwise.
                                        Text(if (isSelected) "✓" else "‹", color = if (isSelected) SyrivanPrimary else SyrivanGray, fontSize = 12.sp)
                                        Text(
                                            itemLabel(option),
                                            modifier = Modifier.weight(1f),
                                            color = if (isSelected) SyrivanPrimary else SyrivanDarkBlue,
                                            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.SemiBold,
                                            fontSize = 13.sp,
                                            textAlign = TextAlign.End
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        )
    }
}
