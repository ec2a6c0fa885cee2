/*
 * Fixed spacing scale in density-independent pixels, growing from 4 dp to 40 dp.
 */
package com.lordavan.resume

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object Space {
    val xs: Dp = 4.dp
    val sm: Dp = 8.dp
    val md: Dp = 12.dp
    val lg: Dp = 16.dp
    val xl: Dp = 20.dp
    val xxl: Dp = 28.dp
    val xxxl: Dp = 40.dp
}
