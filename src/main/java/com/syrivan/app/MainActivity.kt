package com.syrivan.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.lifecycleScope
import com.syrivan.app.core.network.SyrivanHttpClient
import com.syrivan.app.core.session.SessionManager
import com.syrivan.app.data.payment.BazaarBillingProvider
import com.syrivan.app.data.payment.BazaarPendingPurchaseStore
import com.syrivan.app.data.payment.BazaarPurchaseCoordinator
import com.syrivan.app.feature.runtime.PlatformRuntimeGate
import com.syrivan.app.ui.components.SyrivanLaunchSplash
import com.syrivan.app.ui.theme.SyrivanTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SyrivanHttpClient.initialize(this)
        SessionManager.initialize(this)
        BazaarPendingPurchaseStore.initialize(this)
        BazaarBillingProvider.initialize(this)
        SessionManager.token()?.takeIf { SessionManager.isLoggedIn() }?.let { token ->
            BazaarPurchaseCoordinator.recoverPending(lifecycleScope, token)
        }
        setContent {
            SyrivanTheme {
                SyrivanLaunchSplash {
                    PlatformRuntimeGate {
                        SyrivanApp()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        BazaarBillingProvider.release()
        super.onDestroy()
    }
}
