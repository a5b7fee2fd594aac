package com.syrivan.app.feature.profile

import com.syrivan.app.ui.theme.SyrivanBlue
import com.syrivan.app.ui.theme.SyrivanBlueSoft
import com.syrivan.app.ui.theme.SyrivanBorder
import com.syrivan.app.ui.theme.SyrivanDanger
import com.syrivan.app.ui.theme.SyrivanSurface
import com.syrivan.app.ui.theme.SyrivanText
import com.syrivan.app.ui.theme.SyrivanTextSecondary

internal val APrimary = SyrivanBlue
internal val APrimarySoft = SyrivanBlueSoft
internal val AText = SyrivanText
internal val ASecondary = SyrivanTextSecondary
internal val ADanger = SyrivanDanger
internal val ASurface = SyrivanSurface
internal val ABorder = SyrivanBorder
