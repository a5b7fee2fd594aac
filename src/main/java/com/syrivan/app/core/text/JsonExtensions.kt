package com.syrivan.app.core.text

import org.json.JSONArray
import org.json.JSONObject

// Fix Persian strings coming from JSON/API
fun JSONObject.faString(key: String, default: String = ""): String =
    PersianTextFixer.fix(if (isNull(key)) default else optString(key))

/**
 * A missing index or a JSON null yields an empty string, never null or the text "null".
 */
fun JSONArray.faString(index: Int): String =
    PersianTextFixer.fix(if (isNull(index)) "" else optString(index))
