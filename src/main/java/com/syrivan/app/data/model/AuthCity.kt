/*
 * Ties a city's id and name to its province through provinceId.
 */
package com.syrivan.app.data.model

data class AuthCity(
    val id: String,
    val name: String,
    val provinceId: String
)
