/*
 * Tracks, per user, which ad ids were viewed recently, stored as a JSON array string of id and
 * timestamp pairs in a private SharedPreferences file. readEntries parses that array and drops
 * invalid, expired and duplicate entries, returning at most 30 ids, newest first. record puts an
 * ad at the front, and recentIds writes the pruned list back. Every public call works inside
 * synchronized(lock), so read-modify-write steps do not interleave within this process.
 */
package com.syrivan.app.data.local

import android.content.Context
import android.content.SharedPreferences

import org.json.JSONArray
import org.json.JSONObject

object RecentAdHistory {
    private const val PREFS_NAME = "syrivan_recent_ad_history_v1"
    private const val MAX_ITEMS = 30
    /**
     * Seven days in milliseconds: 604,800,000.
     */
    private const val MAX_AGE = 7L * 24L * 60L * 60L * 1000L
    private val lock = Any()

    private data class Entry(
        val id: String,
        val viewedAt: Long
    )

    private fun preferences(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * The id is trimmed, so " 42" and "42" share the key "user_42".
     */
    private fun key(userId: String): String = "user_" + userId.trim()

    private fun readEntries(context: Context, userId: String, now: Long): List<Entry> {
        // A missing key reads as an empty array, and unparseable JSON also becomes an empty list
        // rather than throwing.
        val raw = preferences(context).getString(key(userId), "[]") ?: "[]"
        val array = try {
            JSONArray(raw)
        } catch (e: Exception) {
            JSONArray()
        }
        val entries = mutableMapOf<String, Entry>()

        for (index in 0 until array.length()) {
            val item = array.optJSONObject(index) ?: continue
            val id = item.optString("id").trim()
            val viewedAt = item.optLong("viewedAt", 0L)
            val age = now - viewedAt

            // Drops blank ids, non-positive timestamps, future timestamps and anything too old; a
            // view 8 days ago has an age of 691,200,000, which exceeds MAX_AGE and is skipped.
            if (id.isBlank() || viewedAt <= 0L || age < 0L || age > MAX_AGE) {
                continue
            }

            // If an id appears more than once, only its newest timestamp is kept.
            val existing = entries[id]
            if (existing == null || viewedAt > existing.viewedAt) {
                entries[id] = Entry(id, viewedAt)
            }
        }

        return entries.values
            .sortedByDescending { it.viewedAt }
            .take(MAX_ITEMS)
    }

    /**
     * Replaces the user's whole stored list with the given entries.
     */
    private fun writeEntries(context: Context, userId: String, entries: List<Entry>) {
        val array = JSONArray()
        for (entry in entries) {
            array.put(
                JSONObject()
                    .put("id", entry.id)
                    .put("viewedAt", entry.viewedAt)
            )
        }

        preferences(context)
            .edit()
            .putString(key(userId), array.toString())
            .apply()
    }

    fun record(context: Context, userId: String, adId: String) {
        if (userId.isBlank() || adId.isBlank()) return

        synchronized(lock) {
            val now = System.currentTimeMillis()
            val current = readEntries(context, userId, now)
                .filterNot { it.id == adId }
            val updated = listOf(Entry(adId, now)) + current
            // With 30 entries already stored, the new one makes 31, and take trims that back to
            // 30.
            writeEntries(context, userId, updated.take(MAX_ITEMS))
        }
    }

    fun recentIds(context: Context, userId: String): List<String> {
        if (userId.isBlank()) return emptyList()

        return synchronized(lock) {
            val entries = readEntries(context, userId, System.currentTimeMillis())
            // Writing the pruned list back keeps expired and excess entries from building up in
            // storage.
            writeEntries(context, userId, entries)
            entries.map { it.id }
        }
    }

    /**
     * Reads only and does not write the pruned list back.
     */
    fun hasViewed(context: Context, userId: String, adId: String): Boolean {
        if (userId.isBlank() || adId.isBlank()) return false

        return synchronized(lock) {
            readEntries(context, userId, System.currentTimeMillis())
                .any { it.id == adId }
        }
    }
}
