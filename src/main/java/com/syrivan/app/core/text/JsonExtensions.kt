package com.syrivan.app.core.text

import org.json.JSONArray
import org.json.JSONObject

// Fix Persian strings coming from JSON/API
fun JSONObject.faString(key: String, default: String = ""): String =
    PersianTextFixer.fix(optString(key, default))

/**
 * A missing index yields an empty string, never null.
 */
fun JSONArray.faString(index: Int): String =
    PersianTextFixer.fix(optString(index))
