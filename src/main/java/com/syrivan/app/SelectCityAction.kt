/*
 * Click action for one city: it passes the city to onSelect first and only then calls onDismiss.
 */
package com.syrivan.app

import com.syrivan.app.data.model.SyrivanCity

internal class SelectCityAction(
    private val onSelect: (SyrivanCity) -> Unit,
    private val city: SyrivanCity,
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onSelect(city)
        onDismiss()
    }
}
