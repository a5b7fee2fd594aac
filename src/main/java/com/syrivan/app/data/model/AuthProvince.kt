/*
 * A province entry: its id and its name, both plain strings.
 */
package com.syrivan.app.data.model

data class AuthProvince(
    val id: String,
    val name: String
)
