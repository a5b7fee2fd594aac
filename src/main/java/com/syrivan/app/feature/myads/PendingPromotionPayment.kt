package com.syrivan.app.feature.myads

import com.syrivan.app.data.model.RemoteAd

/**
 * The ad and the promotion kind (URGENT, LADDER) waiting for the user to pick a payment method.
 */
internal typealias PendingPromotionPayment = Pair<RemoteAd, String>
