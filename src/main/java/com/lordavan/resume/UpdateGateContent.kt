/*
 * Composable entry point that hands the activity's App to UpdateGate.
 */
package com.lordavan.resume

import androidx.compose.runtime.Composable

/**
 * Shows [MainActivity.App] inside [UpdateGate].
 */
@Composable
fun UpdateGateContent(activity: MainActivity) {
    // App runs only when UpdateGate invokes this lambda.
    UpdateGate(content = { activity.App() })
}
