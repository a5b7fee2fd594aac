/*
 * A city tied to its province by provinceId; slug is optional.
 */
package com.syrivan.app.data.model

data class SyrivanCity(
    val id: String,
    val name: String,
    val slug: String? = null,
    val provinceId: String
)
