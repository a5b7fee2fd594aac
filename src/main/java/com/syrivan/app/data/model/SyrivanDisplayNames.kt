/*
 * Builds display labels for categories, dynamic fields and options. Each public function first
 * returns the trimmed given name if syrivanDisplayTextBroken accepts it. Otherwise the category
 * and field functions normalize a slug or key and pick a fixed Persian label by ordered substring
 * rules, and the option function returns a fixed generic label. The first matching rule wins, so
 * the order of the rules decides which label an overlapping key gets.
 */
package com.syrivan.app.data.model

// Treats blank text, text made mostly of '?' or replacement characters, and
// text with typical mis-decoded UTF-8 characters as unusable for display.
private fun syrivanDisplayTextBroken(value: String?): Boolean {
    val text = value?.trim().orEmpty()
    if (text.isBlank()) return true

    val questionCount = text.count { it == '?' || it == '\uFFFD' }
    // Requires at least two marks making up at least half the text: "??ab" has 2 marks in 4
    // characters and is broken, while "a?b?cdef" has 2 in 8 and passes.
    if (questionCount >= 2 && questionCount * 2 >= text.length) return true

    val mojibakePrefixes = listOf("Ø", "Ù", "Ã")
    return mojibakePrefixes.any { text.contains(it) }
}

fun syrivanCategoryDisplayName(name: String?, slug: String?): String {
    val clean = name?.trim().orEmpty()
    // A usable name always wins, so the slug is only consulted for null, blank or broken names.
    if (clean.isNotBlank() && !syrivanDisplayTextBroken(clean)) return clean

    // Lowercases and turns underscores and spaces into hyphens, so " Car_Parts " becomes
    // "car-parts" and matches the hyphenated patterns below.
    val key = slug?.trim()?.lowercase().orEmpty().replace("_", "-").replace(" ", "-")

    return when {
        // Parts rules come before the general vehicle rule, so "vehicle-parts" gets the parts
        // label rather than the vehicles label at the "vehicle" check.
        key.contains("car-part") || key.contains("auto-part") || key.contains("spare-part") || key.contains("vehicle-part") -> "قطعات و لوازم خودرو"
        key.contains("motorcycle") || key.contains("motor-bike") || key.contains("motorbike") -> "موتورسیکلت"
        key == "cars" || key.contains("passenger-car") || key.contains("sedan") -> "خودرو سواری"
        key.contains("vehicle") || key == "auto" || key == "automotive" -> "وسایل نقلیه"
        key.contains("apartment") -> "آپارتمان"
        key.contains("villa") || key.contains("house") -> "خانه و ویلا"
        key.contains("land") -> "زمین"
        key.contains("office") || key.contains("commercial-property") -> "اداری و تجاری"
        key.contains("real-estate") || key.contains("estate") || key.contains("property") -> "املاک"
        key.contains("mobile") || key.contains("phone") -> "موبایل و تبلت"
        key.contains("laptop") || key.contains("computer") || key.contains("pc") -> "رایانه و لپ‌تاپ"
        key.contains("camera") -> "دوربین"
        key.contains("digital") || key.contains("electronic") -> "کالای دیجیتال"
        key.contains("furniture") -> "مبلمان و دکوراسیون"
        // Kitchen is checked before home, so "home-kitchen" gets the kitchen label.
        key.contains("kitchen") -> "لوازم آشپزخانه"
        key.contains("appliance") -> "لوازم خانگی"
        key == "home" || key.contains("home-living") -> "خانه و آشپزخانه"
        key.contains("beauty") -> "زیبایی و مراقبت شخصی"
        key.contains("fashion") || key.contains("cloth") || key.contains("apparel") -> "مد و پوشاک"
        key.contains("service") -> "خدمات"
        key.contains("job") || key.contains("employment") || key.contains("career") -> "استخدام و کاریابی"
        key.contains("industrial") || key.contains("industry") || key.contains("tool") -> "صنعتی و ابزار"
        key.contains("business-equipment") || key.contains("business") -> "تجهیزات کسب‌وکار"
        key.contains("sport") || key.contains("hobby") || key.contains("leisure") -> "ورزش و سرگرمی"
        key.contains("education") || key.contains("course") -> "آموزش"
        key.contains("personal") -> "لوازم شخصی"
        key.contains("social") -> "اجتماعی"
        key.contains("pet") || key.contains("animal") -> "حیوانات"
        else -> "سایر"
    }
}

fun syrivanDynamicFieldDisplayName(name: String?, key: String?): String {
    val clean = name?.trim().orEmpty()
    if (clean.isNotBlank() && !syrivanDisplayTextBroken(clean)) return clean

    // Unlike the category slug, hyphens become underscores here, so "body-status" matches
    // "body_status".
    val fieldKey = key?.trim()?.lowercase().orEmpty().replace("-", "_")

    return when {
        fieldKey.contains("brand") -> "برند"
        // Exact match or suffix only, so "model_year" is not caught here and falls through to the
        // year rule.
        fieldKey == "model" || fieldKey.endsWith("_model") -> "مدل"
        fieldKey.contains("year") -> "سال ساخت"
        fieldKey.contains("mileage") || fieldKey.contains("kilometer") -> "کارکرد"
        // Sits before the general condition rule, so "body_condition" gets the body label.
        fieldKey.contains("body_status") || fieldKey.contains("body_condition") -> "وضعیت بدنه"
        fieldKey.contains("color") -> "رنگ"
        fieldKey.contains("gear") -> "گیربکس"
        fieldKey.contains("fuel") -> "نوع سوخت"
        fieldKey.contains("engine") -> "مشخصات موتور"
        fieldKey == "condition" || fieldKey.endsWith("_condition") -> "وضعیت"
        fieldKey.contains("area") || fieldKey.contains("size") -> "متراژ"
        fieldKey.contains("room") -> "تعداد اتاق"
        fieldKey.contains("floor") -> "طبقه"
        fieldKey.contains("parking") -> "پارکینگ"
        fieldKey.contains("elevator") -> "آسانسور"
        // Excludes "storage_capacity" so that key reaches the memory rule on the next line.
        fieldKey.contains("warehouse") || (fieldKey.contains("storage") && !fieldKey.contains("storage_capacity")) -> "انباری"
        fieldKey.contains("memory") || fieldKey.contains("storage_capacity") -> "حافظه"
        // Comes after memory, so "ram_memory" is labeled as memory.
        fieldKey.contains("ram") -> "حافظه رم"
        fieldKey.contains("warranty") -> "گارانتی"
        fieldKey.contains("job_type") || fieldKey.contains("employment_type") -> "نوع همکاری"
        fieldKey.contains("salary") -> "حقوق"
        fieldKey.contains("experience") -> "سابقه"
        else -> "مشخصات آگهی"
    }
}

fun syrivanOptionDisplayName(value: String?): String {
    val clean = value?.trim().orEmpty()
    if (clean.isNotBlank() && !syrivanDisplayTextBroken(clean)) return clean

    // Options have no key to fall back on, so every unusable value gets the same generic label.
    return "گزینه"
}
