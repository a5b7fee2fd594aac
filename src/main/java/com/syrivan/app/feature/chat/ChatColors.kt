package com.syrivan.app.feature.chat

import com.syrivan.app.ui.theme.SyrivanBlue
import com.syrivan.app.ui.theme.SyrivanBlueSoft
import com.syrivan.app.ui.theme.SyrivanDanger
import com.syrivan.app.ui.theme.SyrivanTextSecondary

internal val ConversationPrimary = SyrivanBlue
internal val ConversationPrimarySoft = SyrivanBlueSoft
internal val ConversationSecondary = SyrivanTextSecondary
internal val ConversationDanger = SyrivanDanger
