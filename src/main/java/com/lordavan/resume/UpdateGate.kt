/*
 * Holds the app's content back until Play's update check finishes. If an immediate update is
 * available, its flow starts and the content never shows. Any other result, including a failed
 * task, shows the content.
 */
package com.lordavan.resume

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

/**
 * Checks Play for an app update at start. When an immediate update is available its flow starts
 * and [content] is not shown; otherwise, or when the check fails, [content] shows.
 */
@Composable
fun UpdateGate(
    manager: AppUpdateManager = AppUpdateManagerFactory.create(LocalContext.current),
    content: @Composable () -> Unit,
) {
    // This cast throws unless the composition is hosted by an Activity, which startUpdateFlow
    // needs.
    val activity = LocalContext.current as Activity
    // Starts false, so nothing is drawn while the check is pending. It is remembered so that
    // recomposition keeps the outcome.
    var showApp by remember { mutableStateOf(false) }
    // Keyed on manager, so the check runs once per manager instance and runs again if another
    // manager is passed in.
    LaunchedEffect(manager) {
        manager.appUpdateInfo.addOnCompleteListener { task ->
            val info = if (task.isSuccessful) task.result else null
            if (info != null && info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
            ) {
                manager.startUpdateFlow(info, activity, AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE))
            } else {
                showApp = true
            }
        }
    }
    if (showApp) content()
}
