/*
 * Persists pending purchases as one JSON array string in private SharedPreferences so they survive
 * restarts. initialize must run first and keeps the application context. save, forUser and remove
 * each read the whole list, and save and remove then write the whole changed list back.
 * @Synchronized stops these read-modify-write steps from interleaving within the process.
 */
package com.syrivan.app.data.payment

import android.content.Context
import android.content.SharedPreferences

import org.json.JSONArray
import org.json.JSONObject

object BazaarPendingPurchaseStore {
    private const val PREFS_NAME = "syrivan_bazaar_pending_purchases"
    private const val KEY_ITEMS = "items"

    /**
     * Any store call before initialize throws UninitializedPropertyAccessException when
     * preferences is read.
     */
    private lateinit var context: Context

    fun initialize(appContext: Context) {
        context = appContext.applicationContext
    }

    private val preferences: SharedPreferences
        get() = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    @Synchronized
    fun save(item: BazaarPendingPurchase) {
        // Drops any entry with the same paymentId and appends the new one, so paymentId stays
        // unique; saving p1 twice leaves one p1, now at the end.
        val items = readAll()
            .filterNot { it.paymentId == item.paymentId }
            .plus(item)

        writeAll(items)
    }

    @Synchronized
    fun forUser(userId: String): List<BazaarPendingPurchase> {
        return readAll()
            .filter { it.userId == userId }
    }

    @Synchronized
    fun remove(paymentId: String) {
        val items = readAll()
            .filterNot { it.paymentId == paymentId }

        writeAll(items)
    }

    private fun readAll(): List<BazaarPendingPurchase> {
        // A missing key reads as an empty array.
        val raw = preferences.getString(KEY_ITEMS, "[]") ?: "[]"

        return try {
            val arr = JSONArray(raw)
            buildList {
                for (index in 0 until arr.length()) {
                    // Array elements that are not objects are skipped.
                    val obj = arr.optJSONObject(index) ?: continue
                    val paymentId = obj.optString("paymentId")
                    val productId = obj.optString("productId")
                    val payload = obj.optString("payload")
                    val userId = obj.optString("userId")

                    // optString gives an empty string for a missing key, so entries lacking any
                    // field are dropped silently.
                    if (paymentId.isNotBlank() && productId.isNotBlank() && payload.isNotBlank() && userId.isNotBlank()) {
                        add(
                            BazaarPendingPurchase(
                                paymentId = paymentId,
                                productId = productId,
                                payload = payload,
                                userId = userId
                            )
                        )
                    }
                }
            }
        } catch (_: Exception) {
            // With corrupt JSON the list reads as empty, and the next save or remove overwrites
            // the stored data with only the new contents.
            emptyList()
        }
    }

    private fun writeAll(items: List<BazaarPendingPurchase>) {
        val arr = JSONArray()

        items.forEach { item ->
            arr.put(
                JSONObject()
                    .put("paymentId", item.paymentId)
                    .put("productId", item.productId)
                    .put("payload", item.payload)
                    .put("userId", item.userId)
            )
        }

        // apply writes to disk in the background, but the in-memory preferences already hold the
        // new value, so the next readAll sees it.
        preferences.edit()
            .putString(KEY_ITEMS, arr.toString())
            .apply()
    }
}
