/*
 * Enumerates the four status kinds that components can distinguish.
 */
package com.syrivan.app.ui.components

enum class SyrivanStatusType {
    Success,
    Warning,
    Error,
    Info,
}
